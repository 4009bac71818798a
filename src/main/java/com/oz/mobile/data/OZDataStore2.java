package com.oz.mobile.data;

/**
 * Whether the autoplaying moments play muted; shared by every moment list while the process lives.
 */
public class OZDataStore2 {

    private static boolean momentsAreMuted = true;

    public static boolean isMomentsAreMuted() {
        return momentsAreMuted;
    }

    public static void setMomentsAreMuted(boolean muted) {
        momentsAreMuted = muted;
    }
}
