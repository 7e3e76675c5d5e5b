/*
 * Reports whether the device runs API level 23 (Android 6.0) or newer.
 */
package com.ixnolia.syflextechno.hanscabdriver.extras;

import android.os.Build;

public class AppUtils {

    public static boolean hasM() {
        if (Build.VERSION.SDK_INT >= 23)
            return true;
        else
            return false;
    }
}
