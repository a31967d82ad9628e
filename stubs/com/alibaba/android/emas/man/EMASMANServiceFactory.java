/*
 * Stand-in for EMAS MAN analytics (an analytics service, not served): its service logs each hit
 * it is given, as the collector is not reachable here.
 */
package com.alibaba.android.emas.man;

import android.util.Log;

import java.util.Map;

public class EMASMANServiceFactory {
    private static final MANService service = new MANService();

    public static MANService getMANService() {
        return service;
    }

    public static class MANService {
        public void send(Map<String, String> hit) {
            Log.i("EMASMAN", "hit " + hit);
        }
    }
}
