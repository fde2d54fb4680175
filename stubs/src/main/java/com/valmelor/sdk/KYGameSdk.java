// Stand-in for the host SDK's KYGameSdk: whether the game has a logged-in user.
package com.valmelor.sdk;

public class KYGameSdk {
    public static boolean isLogged() {
        return KYInnerApi.getInstance().getUserInfo() != null;
    }
}
