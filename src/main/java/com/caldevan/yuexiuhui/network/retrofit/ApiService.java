/*
 * Retrofit endpoint declarations. Each method returns the raw response body as an
 * Observable<String>, and every @Body is a JSON string the caller has already serialised;
 * checkUpdate alone sends form fields.
 */
package com.caldevan.yuexiuhui.network.retrofit;

import com.caldevan.yuexiuhui.network.Api;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * getPgyerRequest builds this interface on a client without ParameterInterceptor, so calls made
 * through that instance keep their bodies as given.
 */
public interface ApiService {

    //用于检测发布平台是否有新版本
    @FormUrlEncoded
    @POST("apiv2/app/check")
    Observable<String> checkUpdate(@Field("_api_key") String apiKey,
                                   @Field("appKey") String appKey);

    @POST(Api.API_PHONE_CODE)
    Observable<String> sendPhoneCode(@Body String params);

    @POST(Api.API_PHONE_LOGIN)
    Observable<String> login(@Body String params);

    @POST(Api.API_REGISTER_CITY)
    Observable<String> requestRegisterCity(@Body String params);

    @POST(Api.API_MEMBER_REGISTER)
    Observable<String> register(@Body String params);

    @POST(Api.API_GET_PROVICE)
    Observable<String> getProvince();

    @POST(Api.API_GET_CITY_BY_PROVINCE)
    Observable<String> getCityByProvince(@Body String params);
}
