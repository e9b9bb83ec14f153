/*
 * Declares a Retrofit service with two endpoints, each returning an RxJava Observable of a
 * BaseResponse; headers are passed per call as a map rather than fixed in annotations.
 */
package com.sylelin.net.service;

import com.ft.net.base.BaseResponse;
import com.sylelin.net.bean.UserInfo;
import com.sylelin.net.bean.request.RegisterRequest;
import com.sylelin.net.bean.response.VersionBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface Api {
    //登录注册
    @POST("/api/v1/center")
    Observable<BaseResponse<UserInfo>> register(@HeaderMap Map<String, String> headers, @Body RegisterRequest getJsonRequest);

    //checkUpdate
    @GET("/api/v1/version")
    Observable<BaseResponse<VersionBean>> checkUpdate(@HeaderMap Map<String, String> headers);
}
