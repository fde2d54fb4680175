/*
 * Declares the Retrofit endpoints of the login plugin: account and phone login, session checks,
 * registration, SMS codes, password recovery, phone binding and a storage-permission report. Each
 * endpoint is posted as form fields and returns an unexecuted Call of ApiResponse. Device fields
 * default to S_UUID, emulatorState and the shared brand and model values, so callers usually pass
 * only user input; the first such default triggers the lazy UUID lookup. The Official variants
 * below the section marker repeat four earlier calls with identical fields but post to separate
 * Gov paths.
 */
package com.valmelor.sdk.plugin.login.internal

import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.plugin.base.PluginHostCompat
import com.valmelor.sdk.plugin.base.UserProfile
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HttpService {

    /**
     * Checks a stored session using the user id and session id instead of credentials, and yields
     * a UserProfile on success.
     */
    @FormUrlEncoded
    @POST("Auth/checkLogin")
    fun autoLogin(
            @Field("userid") userId: String,
            @Field("sessionid") sessionId: String,
            @Field("device") deviceId: String,
            @Field("uuid") uuid: String = S_UUID,
            @Field("emulator") isEmulator: Int = emulatorState
    ): Call<ApiResponse<UserProfile>>

    /**
     * Posted to the v2 path, with the password sent in the form exactly as the caller passes it.
     */
    @FormUrlEncoded
    @POST("Auth/v2/login")
    fun login(
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("uuid") uuid: String = S_UUID,
            @Field("emulator") isEmulator: Int = emulatorState
    ): Call<ApiResponse<UserProfile>>

    /**
     * The only call that sends is_android, fixed at 1, along with the MAC address and device
     * details.
     */
    @FormUrlEncoded
    @POST("Auth/register")
    fun normalRegister(
            @Field("username") username: String,
            @Field("password") pwd: String,
            @Field("mac") mac: String,
            @Field("is_android") android: Int = 1,
            @Field("mobile_brand") brand: String = com.valmelor.sdk.util.brand,
            @Field("mobile_model") model: String = com.valmelor.sdk.util.model,
            @Field("uuid") uuid: String = S_UUID,
            @Field("emulator") isEmulator: Int = emulatorState
    ): Call<ApiResponse<UserProfile>>

    /**
     * The payload type is Void, so callers can only learn whether the call succeeded.
     */
    @FormUrlEncoded
    @POST("Auth/sendmsg")
    fun sendSMSCode(
            @Field("mobile") mobile: String,
            @Field("type") type: String
    ): Call<ApiResponse<Void>>

    /**
     * Sends the mobile number, new password and SMS code together; like sendSMSCode, it carries no
     * payload.
     */
    @FormUrlEncoded
    @POST("Auth/v2/findback_pwd_in_app")
    fun findBackPassword(
            @Field("mobile") mobile: String,
            @Field("password") password: String,
            @Field("smscode") smsCode: String
    ): Call<ApiResponse<Void>>

    /**
     * The SMS code travels in the password form field, so the server sees the same field name as
     * in account login.
     */
    @FormUrlEncoded
    @POST("Auth/phone_login")
    fun mobileLogin(
            @Field("mobile") mobile: String,
            @Field("password") smsCode: String,
            @Field("mac") mac: String,
            @Field("uuid") uuid: String = S_UUID,
            @Field("emulator") isEmulator: Int = emulatorState,
            @Field("mobile_brand") brand: String = com.valmelor.sdk.util.brand,
            @Field("mobile_model") model: String = com.valmelor.sdk.util.model
    ): Call<ApiResponse<UserProfile>>

    /**
     * Registers without a username, sending only a password and device details.
     */
    @FormUrlEncoded
    @POST("Auth/one_click_register")
    fun quickRegister(
            @Field("password") password: String,
            @Field("mac") mac: String,
            @Field("mobile_brand") brand: String = com.valmelor.sdk.util.brand,
            @Field("mobile_model") model: String = com.valmelor.sdk.util.model,
            @Field("uuid") uuid: String = S_UUID,
            @Field("emulator") isEmulator: Int = emulatorState
    ): Call<ApiResponse<UserProfile>>

    /**
     * Unlike the other login calls, it sends no uuid or emulator field: only the token, auth code,
     * process id and password, plus brand and model.
     */
    @FormUrlEncoded
    @POST("Auth/mobileOneLogin")
    fun oneLogin(
            @Field("token") token: String,
            @Field("authcode") authCode: String,
            @Field("process_id") processId: String,
            @Field("password") password: String,
            @Field("mobile_brand") brand: String = com.valmelor.sdk.util.brand,
            @Field("mobile_model") model: String = com.valmelor.sdk.util.model
    ): Call<ApiResponse<UserProfile>>


    /**
     * The SMS code is sent under the encrypt field name, and no mac or device defaults are
     * attached.
     */
    @FormUrlEncoded
    @POST("Personal/bindMobile")
    fun bindMobile(
            @Field("mobile") mobile: String,
            @Field("encrypt") smsCode: String
    ): Call<ApiResponse<Void>>

    /**
     * Both fields have defaults, so it can be called with no arguments; qid carries the host
     * channel id.
     */
    @FormUrlEncoded
    @POST("Auth/permission")
    fun reportNoStoragePermission(
            @Field("mobile_model") model: String = com.valmelor.sdk.util.model,
            @Field("qid") channelId: String = PluginHostCompat.channelId
    ): Call<ApiResponse<Void>>


    // -------------- 实名制业务 ------------------//

    @FormUrlEncoded
    @POST("Auth/checkLoginGov")
    fun autoLoginOfficial(
            @Field("userid") userId: String,
            @Field("sessionid") sessionId: String,
            @Field("device") deviceId: String,
            @Field("uuid") uuid: String = S_UUID,
            @Field("emulator") isEmulator: Int = emulatorState
    ): Call<ApiResponse<UserProfile>>

    @FormUrlEncoded
    @POST("Auth/v2/login_gov")
    fun loginOfficial(
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("uuid") uuid: String = S_UUID,
            @Field("emulator") isEmulator: Int = emulatorState
    ): Call<ApiResponse<UserProfile>>

    /**
     * As in mobileLogin, the SMS code goes in the password field.
     */
    @FormUrlEncoded
    @POST("Auth/phone_login_gov")
    fun mobileLoginOfficial(
            @Field("mobile") mobile: String,
            @Field("password") smsCode: String,
            @Field("mac") mac: String,
            @Field("uuid") uuid: String = S_UUID,
            @Field("emulator") isEmulator: Int = emulatorState,
            @Field("mobile_brand") brand: String = com.valmelor.sdk.util.brand,
            @Field("mobile_model") model: String = com.valmelor.sdk.util.model
    ): Call<ApiResponse<UserProfile>>

    @FormUrlEncoded
    @POST("Auth/mobileOneLoginGov")
    fun oneLoginOfficial(
            @Field("token") token: String,
            @Field("authcode") authCode: String,
            @Field("process_id") processId: String,
            @Field("password") password: String,
            @Field("mobile_brand") brand: String = com.valmelor.sdk.util.brand,
            @Field("mobile_model") model: String = com.valmelor.sdk.util.model
    ): Call<ApiResponse<UserProfile>>

}
