/*
 * Rewrites each request on the main client into a POST. Its JSON body has two fixed fields merged
 * into the caller's fields, and an Authorization header is built from the stored jwt.
 */
package com.caldevan.yuexiuhui.network.retrofit;

import android.text.TextUtils;

import com.caldevan.yuexiuhui.utils.SPUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public class ParameterInterceptor implements Interceptor {

    public static boolean validate;
    
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        // Read on every request, so a token saved after login applies to the next call without
        // rebuilding the client.
        String jwt = (String) SPUtil.get("jwt", "");

        Request oldRequest = chain.request();

        RequestBody requestBody = makeRequestBody(oldRequest);

        HttpUrl httpUrl = oldRequest.url()
                .newBuilder()
                .build();

        // 新的请求
        Request.Builder requestBuilder = oldRequest.newBuilder().url(httpUrl);

        // Without a stored token the header is still sent, with an empty value.
        requestBuilder.addHeader("Authorization", TextUtils.isEmpty(jwt) ? "" : "Bearer " + jwt);
        // post sets the builder's method to POST with the merged body, whatever method it held
        // before; the request is then built from the builder below.
        requestBuilder.post(requestBody).build();

        return chain.proceed(requestBuilder.build());
    }

    /**
     * body里面加入参数配置
     */
    private RequestBody makeRequestBody(Request request) {
        String body = bodyToString(request.body());

        try {
            JSONObject paramObject;
            if (TextUtils.isEmpty(body)) {
                paramObject = new JSONObject();
            } else {
                // A body that is not a JSON object, including form-encoded fields, throws here,
                // and the catch then returns the original body unchanged.
                paramObject = new JSONObject(body);
            }


            //处理param
            paramObject.put("channel", "203796003");
            paramObject.put("debug", false);

            String paramString = paramObject.toString();

            RequestBody newBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    paramString);
            // patch only carries the new body out of a builder; intercept sets the method back to
            // POST.
            request = request.newBuilder().patch(newBody).build();
        } catch(Exception e){
            e.printStackTrace();
        }
        return request.body();
    }
    
    public static String bodyToString(RequestBody requestBody){
        try {
            Buffer buffer = new Buffer();
            if(requestBody!=null) {
                requestBody.writeTo(buffer);
                return buffer.readUtf8();
            } else {
                return "";
            }
        } catch (IOException e) {
            return "did not work";
        }
    }
}
