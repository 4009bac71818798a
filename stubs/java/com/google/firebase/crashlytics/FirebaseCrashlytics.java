package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics: keeps the user id and reports nothing. The real library needs
 * the default FirebaseApp (see com.google.firebase.FirebaseApp) and sends its reports to Google's
 * servers, which can't be reached from here.
 */
public class FirebaseCrashlytics {

    private String userId;

    public void setUserId(String identifier) {
        userId = identifier;
    }

    /** The user id the app linked its reports to: what Crashlytics would attach to them. */
    public String getUserId() {
        return userId;
    }
}
