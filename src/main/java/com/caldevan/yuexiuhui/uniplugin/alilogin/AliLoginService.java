/*
 * Login entry for the JS side. startLoginPage remembers the JS callback and asks OneClickSignIn
 * for a token, which is exchanged through aliLogin. Without a token, the phone login screen opens
 * instead, and its success also ends in syncLoginStatus. syncLoginStatus is the single exit: it
 * stores the jwt and answers the remembered callback, so startLoginPage must run first for JS to
 * hear the outcome.
 */
package com.caldevan.yuexiuhui.uniplugin.alilogin;

import android.content.Context;
import android.content.Intent;

import com.caldevan.yuexiuhui.activity.LoginActivity;
import com.caldevan.yuexiuhui.network.RequestManager;
import com.caldevan.yuexiuhui.network.RequestParams;
import com.caldevan.yuexiuhui.network.retrofit.ResultBean;
import com.caldevan.yuexiuhui.network.retrofit.RxCallback;
import com.caldevan.yuexiuhui.utils.ActivityUtil;
import com.caldevan.yuexiuhui.utils.SPUtil;
import com.mobile.auth.OneClickSignIn;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Login for the JS side: one-click sign-in where the carrier offers it, the phone login page
 * otherwise; the outcome goes back to the JS callback of the login page request.
 */
public class AliLoginService {

    public enum LoginState {
        loginSuccess, loginFail
    }

    private static final AliLoginService instance = new AliLoginService();
    private Context context;
    /**
     * Holds the callback of the latest startLoginPage call; a newer call replaces it.
     */
    private JSCallback loginCallback;

    public static AliLoginService get() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public void startLoginPage(final Context context, JSCallback callback) {
        this.loginCallback = callback;
        OneClickSignIn.request(context, new OneClickSignIn.Listener() {
            @Override
            public void onToken(String token) {
                RequestManager.get().aliLogin(token, new RxCallback() {
                    @Override
                    public void onApiResult(ResultBean result) {
                        if (!result.isSuccess()) {
                            // A refused login reports the server's message as data with empty
                            // params, so nothing is stored.
                            syncLoginStatus(LoginState.loginFail, result.getErrorMessage(), RequestParams.get());
                            return;
                        }
                        try {
                            JSONObject data = new JSONObject(result.getData());
                            syncLoginStatus(LoginState.loginSuccess, result.getData(), RequestParams.get()
                                    .addParam("jwt", data.optString("jwt"))
                                    .addParam("memberGuid", data.optString("memberGuid")));
                        } catch (JSONException e) {
                            // Unparsable success data is reported as a failure with empty data.
                            syncLoginStatus(LoginState.loginFail, "", RequestParams.get());
                        }
                    }
                });
            }

            @Override
            public void onUnavailable(String reason) {
                // The unavailability reason is dropped; the phone login screen takes over and
                // reports through syncLoginStatus itself.
                ActivityUtil.startActivitySafely(context, new Intent(context, LoginActivity.class));
            }
        });
    }

    /**
     * Keeps the jwt for the API calls that follow and answers the JS login request with
     * {"state", "data", "params"}.
     */
    public void syncLoginStatus(LoginState state, String data, RequestParams params) {
        Map<?, ?> values = params.build();
        // Only a success that carries a jwt param stores it; a failure leaves the stored value as
        // it was.
        if (state == LoginState.loginSuccess && values.get("jwt") != null) {
            SPUtil.put("jwt", values.get("jwt"));
        }
        // Read once, so the null check and the invoke use the same callback.
        JSCallback callback = loginCallback;
        if (callback != null) {
            JSONObject result = new JSONObject();
            try {
                // The state is the enum name, "loginSuccess" or "loginFail", and data is the raw
                // text, not parsed.
                result.put("state", state.name());
                result.put("data", data);
                result.put("params", new JSONObject(params.buildJson()));
            } catch (JSONException e) {
                // A failed put is only logged; the callback still gets whatever fields were set.
                e.printStackTrace();
            }
            callback.invoke(result.toString());
        }
    }
}
