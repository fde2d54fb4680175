// Stand-in for the host SDK's LoginRecord: the last session, used for auto login.
package com.valmelor.sdk.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginRecord implements Parcelable {
    private final String username;
    private final String mobile;
    private final String uid;
    private final String sessionId;
    private final String appId;

    public LoginRecord(String username, String mobile, String userId, String sessionId, String appId) {
        this.username = username;
        this.mobile = mobile;
        this.uid = userId;
        this.sessionId = sessionId;
        this.appId = appId;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(mobile);
        dest.writeString(uid);
        dest.writeString(sessionId);
        dest.writeString(appId);
    }

    public static final Creator<LoginRecord> CREATOR = new Creator<LoginRecord>() {
        @Override
        public LoginRecord createFromParcel(Parcel in) {
            return new LoginRecord(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public LoginRecord[] newArray(int size) {
            return new LoginRecord[size];
        }
    };

    @Override
    public String toString() {
        return "LoginRecord{username='" + username + "', mobile='" + mobile + "', uid='" + uid
                + "', sessionId='" + sessionId + "', appId='" + appId + "'}";
    }
}
