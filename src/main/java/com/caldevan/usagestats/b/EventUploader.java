/*
 * Sends batches of stored event payloads to a server in one POST. A single shared instance holds
 * the server URL and a map of request params filled by init. upload sends those params plus a JSON
 * array of payload maps under the content key, runs the request synchronously, and reports whether
 * the server accepted it. A batch counts as accepted only when both the HTTP status and the code
 * in the JSON body are 200.
 */
package com.caldevan.usagestats.b;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.caldevan.usagestats.ParamConstants;
import com.caldevan.usagestats.store.EventEmittableBean;
import com.yanzhenjie.kalle.BodyRequest;
import com.yanzhenjie.kalle.RequestMethod;
import com.yanzhenjie.kalle.Response;
import com.yanzhenjie.kalle.Url;
import com.yanzhenjie.kalle.connect.http.Call;
import com.yanzhenjie.kalle.exception.NetworkError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {

    private static EventUploader instance;
    private Context context;
    private String serverUrl = "https://stream.usagestats.example/gather/app/report";
    HashMap<String, String> params = new HashMap<>();

    /**
     * Creates the shared instance on first call; the context passed on later calls is ignored.
     */
    public static synchronized EventUploader getInstance(Context context) {
        if (instance == null) {
            instance = new EventUploader(context);
        }
        return instance;
    }

    private EventUploader(Context context) {
        this.context = context;
    }

    /**
     * A reply with no code field reads as 0 through optInt, so it parses but is not a success.
     */
    private static ApiResult parseResponse(Response response) throws IOException, JSONException {
        if (response == null) {
            throw new NetworkError("Http response is empty.");
        } else if (response.code() != 200) {
            throw new NetworkError("Http response fail, code:" + response.code());
        } else {
            String body = response.body().string();
            JSONObject jsonObject = new JSONObject(body);
            return new ApiResult(jsonObject.optInt("code"),
                    jsonObject.optString("data"), jsonObject.optString("message"));
        }
    }

    // For setting server address, such as private deployed server.
    public void setServerUrl(String url) {
        // TextUtils.isEmpty is true for null as well, so both null and empty URLs throw.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("Illegal private host!");
        }
        this.serverUrl = url;
    }

    public void addParam(String k, String v) {
        params.put(k, v);
    }

    public boolean upload(List<EventEmittableBean> emittableBeans) {
        // Null or empty input returns true, so the caller treats an empty batch as already
        // uploaded.
        if (emittableBeans == null || emittableBeans.size() <= 0) {
            return true;
        }

        boolean result = false;

        BodyRequest.Builder builder = BodyRequest.newBuilder(Url.newBuilder(serverUrl).build(), RequestMethod.POST);

        // Add params.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.param(entry.getKey(), entry.getValue());
            }
        }

        List<Map<String, Object>> list = new ArrayList<>();
        // Null beans and beans without a payload are skipped, so the array can be shorter than the
        // input list.
        for (EventEmittableBean emittableBean : emittableBeans) {
            if (emittableBean != null && emittableBean.getEventPayloadBean() != null) {
                list.add(emittableBean.getEventPayloadBean().getMap());
            }
        }

        builder.param(ParamConstants.KEY_CONTENT, new JSONArray(list).toString());

        BodyRequest request = builder.build();
        try {
            // Runs synchronously on the calling thread. Any exception, including the NetworkError
            // thrown by parseResponse, is caught below and makes upload return false.
            Response response = new Call(request).execute();
            ApiResult apiResult = parseResponse(response);
            if (apiResult.success) {
                result = true;
            } else {
                Log.w("RequestManager", "Upload event fail, code:" + apiResult.code + "/message:" + apiResult.message);
            }

        } catch(Exception e){
            Log.w("RequestManager", "Upload event fail:" + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }
}
