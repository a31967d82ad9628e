/*
 * Builds the Retrofit instances used for network calls. getRetrofit targets Api.HOST over a client
 * that stores cookies per host, mirrors them into the WebView cookie store, and runs
 * ParameterInterceptor and then logging. getPgyerRequest uses any base URL over a client with
 * logging only. Each call creates a fresh Retrofit and OkHttpClient, while the cookie store and
 * the logging interceptor are static and shared by all of them.
 */
package com.caldevan.yuexiuhui.network.retrofit;

import android.util.Log;
import android.webkit.CookieManager;

import com.caldevan.yuexiuhui.network.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit instances
 */
public class RetrofitClicent {

    /**
     * Shared by both kinds of client; its level is not set here, so the library default applies.
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            message ->Log.w("RetrofitLog", "" + message)
    );
    /**
     * Maps host, then cookie name, to the cookie. It is static, so cookies outlive any one client,
     * but it lives only in memory for the life of the process.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, Cookie>> cookieStore = new ConcurrentHashMap<>();
    
    public static Retrofit getRetrofit() {
        // ScalarsConverterFactory sends String bodies as plain text and returns responses as raw
        // strings; ParameterInterceptor then replaces the body with JSON.
        return new Retrofit.Builder()
                //此处添加统一的host，实际请求时的api必须是baseurl的后段全路经
                .baseUrl(Api.HOST)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(getHttpClient())
                .build();
    }

    private static OkHttpClient getHttpClient() {
        // ParameterInterceptor is added before logging, so the log shows the merged JSON body and
        // the Authorization header.
        return new OkHttpClient.Builder()
                //添加管理和保存Cookie
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // A new cookie replaces any stored one with the same name on that host.
                        // putIfAbsent keeps one map per host when two responses arrive at once.
                        cookieStore.putIfAbsent(url.host(), new ConcurrentHashMap<>());
                        ConcurrentHashMap<String, Cookie> cookieMap = cookieStore.get(url.host());
                        for(Cookie cookie : cookies) {
                            cookieMap.put(cookie.name(), cookie);
                            //同步Cookies给WebView用
                            CookieManager cookieManager = CookieManager.getInstance();
                            // Each cookie is also written to the WebView cookie store under the
                            // bare host string.
                            cookieManager.setCookie(url.host(), cookie.toString());
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        ConcurrentHashMap<String, Cookie> cookieMap = cookieStore.get(url.host());
                        // A host with nothing stored gets an empty list; otherwise the caller gets
                        // a copy of that host's stored cookies.
                        return cookieMap == null || cookieMap.isEmpty() ? new ArrayList<>() :
                                new ArrayList<>(cookieMap.values());
                    }
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)//是否自动重连
                .addInterceptor(new ParameterInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();
    }

    /**
     * The returned ApiService has no cookie jar and no ParameterInterceptor, so bodies and headers
     * go out as given.
     */
    public static ApiService getPgyerRequest(String baseUrl) {
        return getNormalRetrofit(baseUrl).create(ApiService.class);
    }

    private static Retrofit getNormalRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                //此处添加统一的host，实际请求时的api必须是baseurl的后段全路经
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(getNormalOkHttpClient())
                .build();
    }

    private static OkHttpClient getNormalOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)//是否自动重连
                .addInterceptor(loggingInterceptor)
                .build();
    }
}
