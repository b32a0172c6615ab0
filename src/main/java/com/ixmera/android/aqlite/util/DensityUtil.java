/*
 * Scales dp by the screen density and adds 0.5 before truncating, so 9 dp at density 1.5 gives 14.
 */
package com.ixmera.android.aqlite.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
