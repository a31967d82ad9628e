/*
 * Issues the member-account requests. A lazily created singleton builds ApiService once from
 * RetrofitClicent, and each method turns its arguments into a JSON body and subscribes the
 * caller's RxCallback to the resulting Observable. Most methods pass through a NetworkTransformer
 * built from the current activity, which therefore must implement IBaseDisplay and be non-null.
 * login and aliLogin skip the transformer and only subscribe on the IO scheduler, so their
 * callbacks run on a background thread with no connectivity check, progress dialog or lifecycle
 * binding.
 */
package com.caldevan.yuexiuhui.network;

import com.caldevan.yuexiuhui.common.ActivityManager;
import com.caldevan.yuexiuhui.network.retrofit.ApiService;
import com.caldevan.yuexiuhui.network.retrofit.IBaseDisplay;
import com.caldevan.yuexiuhui.network.retrofit.NetworkTransformer;
import com.caldevan.yuexiuhui.network.retrofit.RetrofitClicent;
import com.caldevan.yuexiuhui.network.retrofit.RxCallback;
import com.caldevan.yuexiuhui.utils.NetworkUtil;
import com.caldevan.yuexiuhui.utils.WKJsonParser;

import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class RequestManager {

    private static final String TAG = "RequestManager";

    private static RequestManager sInstance;
    
    ApiService apiService;

    private RequestManager() {
        apiService = RetrofitClicent.getRetrofit().create(ApiService.class);
    }

    /**
     * Synchronized so that two threads calling this before the first instance exists cannot both
     * create one.
     */
    public static synchronized RequestManager get() {
        if (null == sInstance) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    /**
     * 发送验证码
     * @param mobileType
     * @param mobile
     * @param funcode
     * @param rxCallback
     */
    public void sendPhoneCode(String mobileType, String mobile, String funcode, RxCallback rxCallback) {
        // addParam drops null values, so when no MAC address is available the macCode key is left
        // out rather than sent as null.
        apiService.sendPhoneCode(RequestParams.get()
                .addParam("mobileType",mobileType)
                .addParam("mobile",mobile)
                .addParam("funcode",funcode)
                .addParam("macCode", NetworkUtil.getMacAddress())
                .buildJson())
                .compose(new NetworkTransformer((IBaseDisplay) ActivityManager.getInstance().getCurrent()))
                .subscribe(rxCallback);
    }


    public void login(RequestParams params, RxCallback rxCallback){
        // An empty body is not caught here as it is on the transformer path; it goes straight to
        // RxCallback.onSuccess as the raw string.
        apiService.login(params.buildJson())
                .subscribeOn(Schedulers.io())
                .subscribe(rxCallback);
    }

    public void aliLogin(String token, RxCallback rxCallback) {
        apiService.login(RequestParams.get()
                .addParam("token",token)
                .addParam("macCode", NetworkUtil.getMacAddress())
                .buildJson())
                .subscribeOn(Schedulers.io())
                .subscribe(rxCallback);
    }

    public void requestRegisterCity(RxCallback callback) {
        apiService.requestRegisterCity(RequestParams.get().buildJson())
                .compose(new NetworkTransformer((IBaseDisplay) ActivityManager.getInstance().getCurrent()))
                .subscribe(callback);
    }


    public void register(Map<String,String> params, RxCallback callback) {

        // The map is serialised directly, so it skips the null filtering that
        // RequestParams.addParam applies.
        apiService.register(WKJsonParser.toJsonString(params))
                .compose(new NetworkTransformer((IBaseDisplay) ActivityManager.getInstance().getCurrent()))
                .subscribe(callback);
    }

    public void getProvince(RxCallback callback){
        // No body is built here; ParameterInterceptor supplies one that holds only its fixed
        // fields.
        apiService.getProvince()
                .compose(new NetworkTransformer((IBaseDisplay) ActivityManager.getInstance().getCurrent()))
                .subscribe(callback);
    }

    public void getCityByProvince(String code,RxCallback callback){
        apiService.getCityByProvince(RequestParams.get()
                .addParam("provinceCode",code)
                .buildJson())
                .compose(new NetworkTransformer((IBaseDisplay) ActivityManager.getInstance().getCurrent()))
                .subscribe(callback);
    }

}
