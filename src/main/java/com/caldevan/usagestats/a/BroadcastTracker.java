/*
 * Builds each event payload like any tracker, then broadcasts it to its own package under an
 * action made from the package name instead of storing it. A receiver such as PersistentTracker's
 * can then save it. start, stop and flush do nothing.
 */
package com.caldevan.usagestats.a;

import android.content.Context;
import android.content.Intent;

import com.caldevan.usagestats.store.EventPayloadBean;

public class BroadcastTracker extends EventTracker {

    public BroadcastTracker(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // nothing
    }

    @Override
    public void stop() {
        // nothing
    }

    @Override
    protected void flush() {
        // nothing
    }

    @Override
    protected void save(EventPayloadBean payloadBean) {
        String eventPath = this.context.getPackageName() + ".usagestats.event";
        Intent intent = new Intent(eventPath);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(this.context.getPackageName());
        intent.putExtra("event", payloadBean);
        context.sendBroadcast(intent);
    }
}
