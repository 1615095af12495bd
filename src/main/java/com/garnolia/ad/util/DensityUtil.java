/*
 * Converts density-independent sizes to whole pixels for layout code, rounding to the nearest
 * pixel.
 */
package com.garnolia.ad.util;

import android.util.DisplayMetrics;

public final class DensityUtil {
    private DensityUtil() {
    }

    /**
     * Converts dp to whole pixels, e.g. 380 dp at density 2.0 gives 760.
     */
    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return Math.round(dp * metrics.density);
    }
}
