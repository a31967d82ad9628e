/*
 * Collects an event's fields in a map and sends them through JSON text both ways. writeToParcel
 * writes toString(), and CREATOR parses that text back into a new bean through JsonUtils.toMap.
 */
package com.caldevan.usagestats.store;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of one event. toString() is its JSON text, which is what the store keeps and what a
 * parcel carries.
 */
@Keep
public class EventPayloadBean implements Parcelable {
    /**
     * Adding an existing key overwrites it; getMap returns this live map, so edits through it show
     * in toString.
     */
    private final HashMap<String, Object> map = new HashMap<>();

    public EventPayloadBean() {
    }

    public void add(String key, Object value) {
        map.put(key, value);
    }

    public void addMap(Map<String, Object> values) {
        if (values != null) {
            map.putAll(values);
        }
    }

    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    public static final Creator<EventPayloadBean> CREATOR = new Creator<EventPayloadBean>() {
        @Override
        public EventPayloadBean createFromParcel(Parcel source) {
            EventPayloadBean bean = new EventPayloadBean();
            try {
                // After a round trip, nested objects come back as maps and arrays as lists, as
                // JsonUtils.toMap builds them.
                bean.addMap(JsonUtils.toMap(new JSONObject(source.readString())));
            } catch (JSONException e) {
                // Text that does not parse leaves the bean empty instead of failing the unparcel.
                Log.w("EventPayloadBean", "Exception: " + e);
            }
            return bean;
        }

        @Override
        public EventPayloadBean[] newArray(int size) {
            return new EventPayloadBean[size];
        }
    };
}
