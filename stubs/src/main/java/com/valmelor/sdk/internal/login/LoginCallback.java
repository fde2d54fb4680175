// Stand-in for the host SDK's LoginCallback: the outcome of the publisher login.
package com.valmelor.sdk.internal.login;

import com.valmelor.sdk.bean.LoginResp;

public abstract class LoginCallback {
    public abstract void onFailure();

    public abstract void onSuccess(LoginResp loginResp);
}
