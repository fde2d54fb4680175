// Stand-in for the host SDK's KYUtils: the host game's name (its application label).
package com.valmelor.sdk.util;

import android.content.Context;

import com.valmelor.sdk.KYInnerApi;

public class KYUtils {
    public static String getAppName() {
        Context context = KYInnerApi.getInstance().getGameActivity().getApplicationContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
