/*
 * Converts pixels to density-independent pixels, rounding to the nearest whole dp.
 */
package com.oz.mobile.util;

import android.content.Context;

public class PixelUtil {

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
