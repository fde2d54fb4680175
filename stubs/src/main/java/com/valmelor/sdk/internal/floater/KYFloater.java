// Stand-in for the host SDK's KYFloater: the floating-ball API the host drives.
package com.valmelor.sdk.internal.floater;

import android.app.Activity;

public interface KYFloater {
    void show(Activity activity);

    void removed();

    void update();

    void toggle();
}
