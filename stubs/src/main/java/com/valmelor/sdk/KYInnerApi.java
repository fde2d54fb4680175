// Stand-in for the host SDK's KYInnerApi: the game activity, the publisher login and the game's login listener.
package com.valmelor.sdk;

import android.app.Activity;

import com.valmelor.sdk.bean.LoginResp;
import com.valmelor.sdk.bean.UserInfo;
import com.valmelor.sdk.internal.floater.KYFloater;
import com.valmelor.sdk.internal.http.ApiResponse;
import com.valmelor.sdk.internal.http.HttpServicesKt;
import com.valmelor.sdk.internal.login.LoginCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class KYInnerApi {
    /** What the game hears about login. */
    public interface Listener {
        void onLoginSuccess(UserInfo userInfo);

        void onLoginFailure();

        void onNewRegister();
    }

    /** The publisher login: the account server checks the session the plugin obtained. */
    interface IssueService {
        @FormUrlEncoded
        @POST("Auth/checkLogin")
        Call<ApiResponse<LoginResp>> checkLogin(@Field("userid") String userId, @Field("sessionid") String sessionId);
    }

    private static final KYInnerApi INSTANCE = new KYInnerApi();

    private Activity gameActivity;
    private Listener listener;
    private KYFloater floater;
    private UserInfo userInfo;

    public static KYInnerApi getInstance() {
        return INSTANCE;
    }

    public void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The user last given to {@link #onLoginSuccess}, or null when nobody is logged in. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void login(Map<String, String> params, final LoginCallback callback) {
        HttpServicesKt.createHttpService(IssueService.class)
                .checkLogin(params.get("issue_uid"), params.get("issue_session"))
                .enqueue(new Callback<ApiResponse<LoginResp>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<LoginResp>> call, Response<ApiResponse<LoginResp>> response) {
                        ApiResponse<LoginResp> body = response.body();
                        if (body != null && body.getCode() == 0 && body.getData() != null) {
                            callback.onSuccess(body.getData());
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<LoginResp>> call, Throwable t) {
                        callback.onFailure();
                    }
                });
    }

    public void onLoginSuccess(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (listener != null) {
            listener.onLoginSuccess(userInfo);
        }
        if (floater != null && gameActivity != null) {
            floater.show(gameActivity);
        }
    }

    public void onLoginFailure() {
        if (listener != null) {
            listener.onLoginFailure();
        }
    }

    public void newRegister() {
        if (listener != null) {
            listener.onNewRegister();
        }
    }

    public void registerFloaterImpl(KYFloater floater) {
        this.floater = floater;
    }

    public KYFloater getFloater() {
        return floater;
    }
}
