/*
 * Stand-in for the carrier one-click sign-in service (a sign-in service, not served): it cannot
 * reach a carrier here, so every request reports the service unavailable.
 */
package com.mobile.auth;

import android.content.Context;

public class OneClickSignIn {

    public interface Listener {
        /**
         * The carrier confirmed the phone number; the token proves it to the member API.
         */
        void onToken(String token);

        void onUnavailable(String reason);
    }

    public static void request(Context context, Listener listener) {
        listener.onUnavailable("one-click sign-in is not available");
    }
}
