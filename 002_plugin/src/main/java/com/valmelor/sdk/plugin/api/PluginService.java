package com.valmelor.sdk.plugin.api;

import com.valmelor.sdk.internal.http.ApiResponse;
import com.valmelor.sdk.plugin.bean.FloaterConfig;
import com.valmelor.sdk.plugin.bean.UserProfile;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The account server's API. Java, so that Kotlin callers may use either nullability in the type
 * arguments. Paths are those of login/internal/HttpService for the same operation.
 */
public interface PluginService {

    @FormUrlEncoded
    @POST("Auth/one_click_register")
    Call<ApiResponse<UserProfile>> quickRegister(@Field("password") String password);

    /**
     * type is the purpose: "reg", "notice" (forgot password), "phonelogin" or "bind".
     */
    @FormUrlEncoded
    @POST("Auth/sendmsg")
    Call<ApiResponse<Object>> smsCode(@Field("mobile") String mobile, @Field("type") String type);

    /**
     * The SMS code is sent under "encrypt"; the user comes from the session headers.
     */
    @FormUrlEncoded
    @POST("Personal/bindMobile")
    Call<ApiResponse<Object>> bindMobile(@Field("mobile") String mobile, @Field("encrypt") String smsCode);

    @FormUrlEncoded
    @POST("Personal/authentication")
    Call<ApiResponse<Object>> authentication(@Field("realname") String name, @Field("idcard") String idNo);

    @FormUrlEncoded
    @POST("Auth/v2/login")
    Call<ApiResponse<UserProfile>> login(@Field("username") String username, @Field("password") String password);

    @GET("Config/floater")
    Call<ApiResponse<FloaterConfig>> getFloaterConfig();

    /**
     * device is "brand-model".
     */
    @FormUrlEncoded
    @POST("Auth/permission")
    Call<ApiResponse<Object>> reportNoStoragePermission(@Field("userid") String userId,
                                                        @Field("mobile_model") String device);

    @FormUrlEncoded
    @POST("Auth/v2/findback_pwd_in_app")
    Call<ApiResponse<Object>> findBackPassword(@Field("mobile") String mobile,
                                               @Field("password") String password,
                                               @Field("smscode") String smsCode);

    @FormUrlEncoded
    @POST("Auth/checkLogin")
    Call<ApiResponse<UserProfile>> autoLogin(@Field("userid") String uid, @Field("sessionid") String sessionId);

    /**
     * The SMS code is sent under "password".
     */
    @FormUrlEncoded
    @POST("Auth/phone_login")
    Call<ApiResponse<UserProfile>> mobileLogin(@Field("mobile") String mobile, @Field("password") String smsCode);

    @FormUrlEncoded
    @POST("Auth/register")
    Call<ApiResponse<UserProfile>> normalRegister(@Field("username") String username,
                                                  @Field("password") String password);

    @FormUrlEncoded
    @POST("Auth/mobile_register")
    Call<ApiResponse<UserProfile>> mobileRegister(@Field("mobile") String mobile, @Field("smscode") String smsCode);

    @FormUrlEncoded
    @POST("Auth/heartbeat")
    Call<ApiResponse<Object>> heartbeat(@Field("userid") String userId, @Field("sessionid") String sessionId);
}
