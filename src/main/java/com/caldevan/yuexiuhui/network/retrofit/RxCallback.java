/*
 * Base observer for API calls: it parses each raw response string into a ResultBean and routes it
 * to hooks that a subclass overrides. onNext hands the string to onSuccess. On success that calls
 * onApiResult and both onApiSuccess overloads; on failure it turns the result into an ApiException
 * passed to onError. onError sorts failures by type, showing toasts or delegating to
 * onApiException, and the finished flag makes onFinish run once per instance however the stream
 * ends.
 */
package com.caldevan.yuexiuhui.network.retrofit;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.JsonParseException;
import com.caldevan.yuexiuhui.common.ActivityManager;
import com.caldevan.yuexiuhui.utils.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Self define Observer
 * getResult : 解析接口返回的成功/失败结果
 * onSuccess: 解析返回数据，成功时回调onApiSuccess，失败时转为ApiException
 * onApiSuccess： 接口返回成功的情况，可用于接口成功需要提示信息等
 */
public class RxCallback<T, S> implements Callback<T> {

    private IBaseDisplay mView;
    private String requestApi;
    /**
     * Never reset, so one instance serves one request. For a failed result, onNext calls
     * onSuccess, onSuccess calls onError, and finishOnce calls onFinish; the onComplete that
     * follows finds the flag set and does nothing.
     */
    private boolean finished;

    public RxCallback() {
    }

    public RxCallback(String requestApi, IBaseDisplay view) {
        this.mView = view;
        this.requestApi = requestApi;
    }

    @Override
    public void onSubscribe(Disposable d) {
        onStart();
    }

    @Override
    public void onStart() {
    }

    /**
     * Each response goes through onSuccess; onComplete, or onError for a failed result, then
     * finishes the request.
     */
    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    /**
     * Every branch ends in onFinish, once per request. Network and parse failures only show debug
     * toasts, so subclasses see them through onFinish alone unless they override this.
     */
    @Override
    public void onError(Throwable ex) {
        Log.e("YX-onError",String.valueOf(ex.getMessage()));
        if (ex instanceof ConnectException) {
            ToastUtil.debugToast("ConnectException");
        } else if (ex instanceof UnknownHostException) {
            ToastUtil.debugToast("UnknownHostException");
        } else if (ex instanceof SocketTimeoutException) {
            ToastUtil.debugToast("SocketTimeoutException");
        } else if (ex instanceof JsonParseException) {
            ToastUtil.debugToast("JsonParseException");
            ex.printStackTrace();
        } else if (ex instanceof RxJava2NullException) {
            // An empty body is delivered as onSuccess(null). getResult returns an unparsed
            // ResultBean for null, and handling continues from its defaults, possibly calling
            // onError again inside this call, which finishOnce absorbs.
            onSuccess(null);
        } else if (ex instanceof ApiException) {
            ApiException apiException = (ApiException) ex;
            // A status of 401 also shows the message as a toast before the hook runs.
            if (apiException.getStatus() == 401) {
                ToastUtil.s(apiException.getMessage());
            }
            onApiException(apiException);
        } else if (ex instanceof HttpException) {
            HttpException exception = (HttpException) ex;
            try {
                // The server's errorMessage in the error body is shown, else the HTTP status text.
                String message = getResult(exception.response().errorBody().string(), false).getErrorMessage();
                // An error body that is not JSON yields no message and falls back to the status
                // text; a missing error body throws and reaches the catch below.
                tip(TextUtils.isEmpty(message) ? exception.message() : message);
            } catch (Exception e) {
                ToastUtil.debugToast(ex.getMessage() + "\n" + ex.getCause());
                e.printStackTrace();

            }

        } else {
            ToastUtil.debugToast(ex.getMessage() + "\n" + ex.getCause());
            ex.printStackTrace();
        }
        finishOnce();
    }

    private void finishOnce() {
        if (!finished) {
            finished = true;
            onFinish();
        }
    }

    public void tip(String tip){
        ToastUtil.s(tip);
    }

    @Override
    public void onApiException(ApiException e) {
        // Posted to the UI thread because login and aliLogin deliver results on an IO thread.
        ActivityManager.getInstance().getCurrent().runOnUiThread(() -> {
                    ToastUtil.s(e.getMessage());
        });
    }

    @Override
    public void onSuccess(@Nullable T t) {
        Log.e("YX-Result", String.valueOf(t));
        try {
            // The cast assumes T is String; any other type throws ClassCastException, which the
            // catch sends to onError's generic branch.
            ResultBean result = RxCallback.getResult((String) t,false);
            onApiResult(result);
            if (result.isSuccess()) {
                onApiSuccess(result);
                onApiSuccess((String) t, result);
            } else {
                onError(new ApiException(result.getErrorCode(),result.getErrorMessage()));
            }
        } catch (Exception e) {
            // Exceptions thrown by the subclass hooks above also land here and are reported
            // through onError.
            onError(e);
        }

    }

    public void onApiResult(ResultBean resultBean) {

    }

    @Override
    public void onComplete() {
        finishOnce();
    }

    /**
     * Success is set when success is true or when code equals 0; either test alone is enough, so a
     * body of {"success":false,"code":0} still counts as success. Input that is not JSON throws in
     * the constructor and leaves the bean at its defaults.
     */
    public static synchronized ResultBean getResult(String data, boolean ifObject) {

        ResultBean result = new ResultBean();
        if (data == null)
            return result;

        try {
            JSONObject rootJSON = new JSONObject(data);
            //处理success
            if (rootJSON.has("success") && rootJSON.optBoolean("success")) {
                result.setSuccess(true);
            }
            if (rootJSON.has("code") && rootJSON.optInt("code") == 0) {
                result.setSuccess(true);
            }
            //处理data
            if (rootJSON.has("data")) {
                // A value whose text is null is stored as an empty string; below, a non-numeric
                // errorCode becomes 0 through optInt.
                if (rootJSON.optString("data").equals("null")) {
                    result.setData("");
                } else {
                    result.setData(rootJSON.optString("data"));
                }
            }
            //处理errorMessage
            if (rootJSON.has("errorMessage")) {
                if (rootJSON.optString("errorMessage").equals("null")) {
                    result.setErrorMessage("");
                } else {
                    result.setErrorMessage(rootJSON.optString("errorMessage"));
                }
            }
            //处理errorCode
            if (rootJSON.has("errorCode")) {
                if (rootJSON.optString("errorCode").equals("null")) {
                    result.setErrorCode(0);
                } else {
                    result.setErrorCode(rootJSON.optInt("errorCode"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**方便数据处理，处理带data的*/
    public void onApiSuccess(ResultBean resultBean) {

    }

    /**方便部分接口，同时带原始返回字符串*/
    public void onApiSuccess(String s, ResultBean resultBean) {
    }

    @Override
    public void onFinish() {
    }

}
