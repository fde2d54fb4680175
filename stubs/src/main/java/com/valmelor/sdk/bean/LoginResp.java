// Stand-in for the host SDK's LoginResp: what the publisher login (Auth/checkLogin) returns.
package com.valmelor.sdk.bean;

public class LoginResp {
    private String userId;
    private String sessionId;
    private String username;

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "LoginResp{userId='" + userId + "', sessionId='" + sessionId + "', username='" + username + "'}";
    }
}
