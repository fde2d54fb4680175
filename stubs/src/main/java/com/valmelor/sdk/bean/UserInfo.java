// Stand-in for the host SDK's UserInfo: the login result handed to the game.
package com.valmelor.sdk.bean;

public class UserInfo {
    private String userId;
    private String accessToken;
    private String username;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "UserInfo{userId='" + userId + "', accessToken='" + accessToken + "', username='" + username + "'}";
    }
}
