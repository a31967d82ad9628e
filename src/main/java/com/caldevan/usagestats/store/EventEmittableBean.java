/*
 * Pairs a stored row's id with its decoded payload, so the row can be found again by that id after
 * upload, for example with EventStore.deleteEvent.
 */
package com.caldevan.usagestats.store;

import androidx.annotation.Keep;

@Keep
public class EventEmittableBean {
    private long eventId;
    private EventPayloadBean eventPayloadBean = null;

    public EventEmittableBean(long eventId, EventPayloadBean eventPayloadBean) {
        this.eventId = eventId;
        this.eventPayloadBean = eventPayloadBean;
    }

    public EventPayloadBean getEventPayloadBean() {
        return eventPayloadBean;
    }

    public long getId() {
        return eventId;
    }
}
