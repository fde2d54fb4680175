// Stand-in for the host SDK's DeviceUtils: the device's brand and model.
package com.valmelor.sdk.util;

import android.os.Build;

public class DeviceUtils {
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
