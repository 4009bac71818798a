package com.oz.mobile.data;

import com.oz.mobile.util.OZFilter;

/**
 * In-memory choices shared by the home, hashtag and output lists for the life of the process.
 */
public class OZDataStore {

    private static OZFilter currentFilter = new OZFilter();
    private static int outputMenuPosition = 0;

    public static OZFilter getCurrentFilter() {
        return currentFilter;
    }

    public static int getOutputMenuPosition() {
        return outputMenuPosition;
    }

    public static void setOutputMenuPosition(int position) {
        outputMenuPosition = position;
    }
}
