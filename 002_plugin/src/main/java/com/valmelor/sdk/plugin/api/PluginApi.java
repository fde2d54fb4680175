/*
 * Keeps one lazily built Retrofit service together with the URL it was built for. Both are read
 * and replaced only inside the synchronized service(), so concurrent callers see a matching pair.
 */
package com.valmelor.sdk.plugin.api;

import android.os.Handler;
import android.os.Looper;

import com.valmelor.sdk.plugin.PluginCache;
import com.valmelor.sdk.plugin.bean.UserProfile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the account server's API at first use, against the base URL of the system property
 * "api.base.url", and again whenever that setting has changed. Callbacks run on the main thread;
 * each request carries the logged-in user's session headers.
 */
public final class PluginApi {

    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private static String sBaseUrl;
    private static PluginService sService;

    private PluginApi() {
    }

    public static synchronized PluginService service() {
        // Falls back to localhost:8080 when the property is unset; changing the property between
        // calls makes the next call build a new client.
        String baseUrl = System.getProperty("api.base.url", DEFAULT_BASE_URL);
        if (sService == null || !baseUrl.equals(sBaseUrl)) {
            sService = create(baseUrl);
            sBaseUrl = baseUrl;
        }
        return sService;
    }

    private static PluginService create(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The profile is read when each request is sent, not when the client is built,
                    // so a later login still gets its headers; with no profile the request goes
                    // out unchanged.
                    UserProfile profile = PluginCache.getInstance().getUserProfile();
                    if (profile != null) {
                        request = request.newBuilder()
                                .header("userid", profile.getUserId())
                                .header("sessionid", profile.getSessionId())
                                .build();
                    }
                    return chain.proceed(request);
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(PluginService.class);
    }
}
