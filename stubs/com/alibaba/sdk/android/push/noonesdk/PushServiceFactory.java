/*
 * Stand-in for Aliyun push (not served): the cloud push service, which has a device id only once
 * the push server registered the device; that server is not reachable here, so it has none.
 */
package com.alibaba.sdk.android.push.noonesdk;

public class PushServiceFactory {
    private static final CloudPushService service = new CloudPushService();

    public static CloudPushService getCloudPushService() {
        return service;
    }

    public static class CloudPushService {
        private String deviceId;

        public String getDeviceId() {
            return deviceId;
        }
    }
}
