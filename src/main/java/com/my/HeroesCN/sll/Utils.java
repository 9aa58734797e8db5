/*
 * One orientation check, read from the current configuration each call, so it follows a rotation.
 */
package com.my.HeroesCN.sll;

import android.content.Context;
import android.content.res.Configuration;

public class Utils {

    // 当前是否横屏
    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
