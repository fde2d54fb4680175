package com.valmelor.sdk.plugin.bean;

/**
 * The account profile the account server returns on login and register. A Java bean, so that
 * Kotlin reads isBirthdayToday both as a property and as a method.
 */
public class UserProfile {

    private String userId;
    private String sessionId;
    private String username;
    private String avatar;
    private String mobile;
    /** 1 = first login in this game */
    private int isFirstLoginGame;
    private boolean isNewRegister;
    /** real-name authenticated */
    private boolean isAuth;
    /** 0..3; 2 reminds on every login, 3 makes the real-name form unclosable */
    private int realnameAlertGrade;
    private String noticeLink;
    /** computed by the server from the ID card's birth date */
    private boolean isBirthdayToday;
    /** a string of digits */
    private String vipLevel;
    private String vipPercent;
    private String vipMoney;

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIsFirstLoginGame() {
        return isFirstLoginGame;
    }

    public boolean isNewRegister() {
        return isNewRegister;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public void setAuth(boolean auth) {
        isAuth = auth;
    }

    public int getRealnameAlertGrade() {
        return realnameAlertGrade;
    }

    public String getNoticeLink() {
        return noticeLink;
    }

    public boolean isBirthdayToday() {
        return isBirthdayToday;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getVipPercent() {
        return vipPercent;
    }

    public String getVipMoney() {
        return vipMoney;
    }

    @Override
    public String toString() {
        return "UserProfile{userId=" + userId
                + ", sessionId=" + sessionId
                + ", username=" + username
                + ", avatar=" + avatar
                + ", mobile=" + mobile
                + ", isFirstLoginGame=" + isFirstLoginGame
                + ", isNewRegister=" + isNewRegister
                + ", isAuth=" + isAuth
                + ", realnameAlertGrade=" + realnameAlertGrade
                + ", noticeLink=" + noticeLink
                + ", isBirthdayToday=" + isBirthdayToday
                + ", vipLevel=" + vipLevel
                + ", vipPercent=" + vipPercent
                + ", vipMoney=" + vipMoney
                + "}";
    }
}
