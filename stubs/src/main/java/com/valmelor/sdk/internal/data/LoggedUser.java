// Stand-in for the host SDK's LoggedUser: a saved account (credentials for switching accounts).
package com.valmelor.sdk.internal.data;

public class LoggedUser {
    private final String userId;
    private final String username;
    private final String pwd;
    private final String avatar;
    /** The game in which the account was last used; set when it is saved. */
    String app;

    public LoggedUser(String userId, String username, String pwd, String avatar) {
        this.userId = userId;
        this.username = username;
        this.pwd = pwd;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getApp() {
        return app;
    }

    @Override
    public String toString() {
        return "LoggedUser{userId='" + userId + "', username='" + username + "', avatar='" + avatar + "', app='" + app + "'}";
    }
}
