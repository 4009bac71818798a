/*
 * Wraps one private SharedPreferences file in a process-wide singleton, and initialize must be
 * called with a Context before get. It stores the access token with the time it was saved, the
 * user email and a low-data-mode flag. The token is also cached in memory after its first read or
 * write.
 */
package com.oz.mobile.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

/**
 * Lint is silenced because most setters use commit, which writes synchronously on the calling
 * thread.
 */
@SuppressLint("ApplySharedPref")
public class Prefs {

    private static final String PREF_NAME = "com.oz.eon.drsports_prefs";
    private static final String ACCESS_TOKEN_KEY = "ACCESS_TOKEN";
    private static final String ACCESS_TOKEN_PREF_TIME = "ACCESS_TOKEN_TIME";
    private static final String EMAIL_KEY = "EMAIL";
    private static final String LOW_DATA_MODE = "LOW_DATA_MODE";

    private static Prefs sUniqueInstance;
    private static String TAG = "Prefs";
    private SharedPreferences prefs;
    /**
     * null means not loaded yet, so while no token is stored, every getAccessToken call reads the
     * preferences again.
     */
    private String mAccessToken = null;

    private Prefs(Context applicationContext) {
        prefs = applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a unique instance of Prefs
     *
     * @return a unique instance of Prefs
     */
    public static Prefs get() {
        // Throws instead of creating the instance lazily, because no Context is available here.
        if (sUniqueInstance == null) {
            throw new IllegalStateException(
                    "Prefs is not initialized, call initialize (applicationContext) method first");

        }
        return sUniqueInstance;
    }

    /**
     * Init preferences.
     *
     * @param applicationContext The Application Context
     */
    public static void initialize(Context applicationContext) {
        Objects.requireNonNull(applicationContext,
                "Provided application context is null");
        // Later calls keep the first instance and ignore the context they pass.
        if (sUniqueInstance == null) {
            synchronized (Prefs.class) {
                if (sUniqueInstance == null)
                    sUniqueInstance = new Prefs(applicationContext);
            }
        }
    }

    public String getAccessToken() {
        if(mAccessToken == null){
            mAccessToken = prefs.getString(ACCESS_TOKEN_KEY, null);
        }
        return mAccessToken;
    }

    public long getAccessTokenRefreshTime() {
        // Returns 0 when no token has ever been saved.
        return prefs.getLong(ACCESS_TOKEN_PREF_TIME, 0);
    }

    public String getUserEmail() {
        return prefs.getString(EMAIL_KEY, null);
    }

    public boolean isLowDataMode() {
        return prefs.getBoolean(LOW_DATA_MODE, false);
    }

    public void setAccessToken(String accessToken) {
        // The cache is updated first, so getAccessToken returns the new value without reading the
        // preferences again.
        mAccessToken = accessToken;
        prefs.edit().putString(ACCESS_TOKEN_KEY, accessToken).commit();
        // The second commit records the save time in milliseconds since the epoch, even when the
        // token is null.
        prefs.edit().putLong(ACCESS_TOKEN_PREF_TIME, System.currentTimeMillis()).commit();
    }

    public void setUserEmail(String email) {
        prefs.edit().putString(EMAIL_KEY, email).commit();
    }

    public void setIsLowDataMode(boolean isLowDataMode) {
        // apply writes in the background, unlike the other setters.
        prefs.edit().putBoolean(LOW_DATA_MODE, isLowDataMode).apply();
    }

}
