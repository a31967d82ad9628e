/*
 * Checks that an EventPayloadBean keeps its values through a store round trip via EventDOBean and
 * then a Parcel write and read. It also checks that a row whose event data cannot be parsed gives
 * no payload at all.
 */
package com.caldevan.usagestats.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.caldevan.usagestats.model.Event;
import com.caldevan.usagestats.model.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventPayloadBeanTest {

    @Test
    public void payloadSurvivesTheStoreAndTheBroadcastParcel() {
        EventPayloadBean payload = new EventPayloadBean();
        payload.add("optime", 1700000000000L);
        // addMap merges the event's own payload into the bean, and that merge is where the
        // sub_type and parm keys asserted below come from.
        payload.addMap(new Event("event", "click", Collections.singletonMap("btn", "ok")).toPayload());
        GlobalInfo global = new GlobalInfo();
        global.appkey = "k";
        payload.addMap(global.toPayload());

        // fromPayload turns the payload into a row and toPayload reads it back, so the parcel step
        // after it works on the read-back copy and one set of asserts covers both conversions.
        EventPayloadBean stored = EventDOBean.toPayload(EventDOBean.fromPayload(payload));
        Parcel parcel = Parcel.obtain();
        stored.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or createFromParcel would start
        // past the written data.
        parcel.setDataPosition(0);
        Map<String, Object> map = EventPayloadBean.CREATOR.createFromParcel(parcel).getMap();

        assertEquals(1700000000000L, map.get("optime"));
        assertEquals("click", map.get("sub_type"));
        assertEquals(Collections.singletonMap("btn", "ok"), map.get("parm"));
        Map<?, ?> globalMap = (Map<?, ?>) map.get("global");
        assertEquals("k", globalMap.get("appkey"));
        // opid was never set on the GlobalInfo, so after both round trips the global map still
        // holds no value for it.
        assertNull(globalMap.get("opid"));
    }

    @Test
    public void unreadableRowGivesNoPayload() {
        EventDOBean row = new EventDOBean();
        row.setEventData("not json");
        // An event data string that is not JSON makes toPayload return null rather than throw.
        assertNull(EventDOBean.toPayload(row));
    }
}
