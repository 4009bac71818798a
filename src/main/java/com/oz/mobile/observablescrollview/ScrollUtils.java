/*
 * Holds static helpers only; the private constructor blocks creating instances.
 */
package com.oz.mobile.observablescrollview;

public final class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * Clamps value into [minValue, maxValue].
     */
    public static float getFloat(final float value, final float minValue, final float maxValue) {
        // For example, getFloat(1.4f, 0f, 1f) gives 1f; if minValue is above maxValue, maxValue is
        // returned.
        return Math.min(maxValue, Math.max(minValue, value));
    }
}
