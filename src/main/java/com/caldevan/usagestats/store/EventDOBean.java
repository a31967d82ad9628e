/*
 * Row form of a stored event. fromPayload stores the payload's string form in eventData, and
 * toPayload parses that text back as a JSON object into a new payload. id and dateCreated are set
 * from database columns when rows are read; fromPayload leaves them unset.
 */
package com.caldevan.usagestats.store;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class EventDOBean {
    private static String TAG = "EventDOBean";

    long id;
    String dateCreated;
    String eventData;

    public static EventDOBean fromPayload(EventPayloadBean eventPayloadBean) {
        EventDOBean eventDOBean = new EventDOBean();
        eventDOBean.setEventData(eventPayloadBean.toString());

        return eventDOBean;
    }

    /**
     * Returns null when the stored text is empty or is not valid JSON. If the JSON parses but map
     * conversion throws, the new payload is still returned, without those fields.
     */
    public static EventPayloadBean toPayload(EventDOBean eventDOBean) {
        JSONObject jsonEventData = null;
        String eventDataString = eventDOBean.getEventData();

        if (!TextUtils.isEmpty(eventDataString)) {
            try {
                jsonEventData = new JSONObject(eventDataString);
            } catch (JSONException e) {
                Log.w(TAG, "Exception: " + e.toString() + " - Cause: " + e.getCause());
            }
        }

        EventPayloadBean payloadBean = null;
        if (jsonEventData != null) {
            payloadBean = new EventPayloadBean();
            try {
                payloadBean.addMap(JsonUtils.toMap(jsonEventData));
            } catch (JSONException e) {
                Log.w(TAG, "Exception: " + e.toString() + " - Cause: " + e.getCause());
            }
        }

        return payloadBean;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getEventData() {
        return eventData;
    }

    public long getId() {
        return id;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public void setId(long id) {
        this.id = id;
    }
}
