// Stand-in for the host SDK's KYSDKRepository: saved accounts and the last login record, kept as JSON in SharedPreferences.
package com.valmelor.sdk.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmelor.sdk.KYInnerApi;
import com.valmelor.sdk.util.KYUtils;

import java.util.ArrayList;
import java.util.List;

public class KYSDKRepository {
    private static final String KEY_USERS = "logged_users";
    private static final String KEY_RECORD = "last_login_record";
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs() {
        return KYInnerApi.getInstance().getGameActivity().getApplicationContext()
                .getSharedPreferences("ky_sdk_repository", Context.MODE_PRIVATE);
    }

    /** Saved accounts, newest first. */
    public static synchronized List<LoggedUser> queryLoggedUsers() {
        List<LoggedUser> users = GSON.fromJson(prefs().getString(KEY_USERS, "[]"),
                new TypeToken<List<LoggedUser>>() {}.getType());
        return users == null ? new ArrayList<LoggedUser>() : users;
    }

    /** Saves the account first in the list, replacing the one with the same user id. */
    public static synchronized void insertLoggedUser(LoggedUser user) {
        user.app = KYUtils.getAppName();
        List<LoggedUser> users = queryLoggedUsers();
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUserId().equals(user.getUserId())) {
                users.remove(i);
            }
        }
        users.add(0, user);
        prefs().edit().putString(KEY_USERS, GSON.toJson(users)).commit();
    }

    public static synchronized LoginRecord queryLastLoginRecord() {
        return GSON.fromJson(prefs().getString(KEY_RECORD, null), LoginRecord.class);
    }

    public static synchronized void insertLoginRecord(LoginRecord record) {
        prefs().edit().putString(KEY_RECORD, GSON.toJson(record)).commit();
    }
}
