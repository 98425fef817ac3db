/*
 * Declares Retrofit calls that take a full or relative path on each call: a JSON request/response
 * exchange and a form-encoded login.
 */
package com.evsaria.supercard.sdk.net;

import com.evsaria.supercard.sdk.vo.OpenBaseRequest;
import com.evsaria.supercard.sdk.vo.OpenBaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface SupercardApi {
    /**
     * These annotation headers come in addition to any the client's interceptors add. The body is
     * serialized by the converter configured on the Retrofit instance.
     */
    @Headers({"Content-Type: application/json","Accept: application/json"})//添加的头部信息
    @POST
    Call<OpenBaseResponse> request(@Url String apiPath, @Body OpenBaseRequest request);

    //test client login api
    @FormUrlEncoded
    @POST
    Call<Object> testLogin(@Url String apiPath,
                             @Field("appId") String appId,
                             @Field("loginName") String loginName,
                             @Field("password") String password,
                             @Field("bsKey") String bsKey);
}
