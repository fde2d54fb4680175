// Stand-in for the host SDK's DensityUtils: dp to px with the display's density.
package com.valmelor.sdk.util;

import android.content.res.Resources;

public class DensityUtils {
    public static int dip2px(int dp) {
        return dip2px((float) dp);
    }

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
