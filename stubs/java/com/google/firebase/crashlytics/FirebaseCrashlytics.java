package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics: takes the user id and reports nothing. The real library needs
 * the default FirebaseApp (see com.google.firebase.FirebaseApp) and sends its reports to Google's
 * servers, which can't be reached from here.
 */
public class FirebaseCrashlytics {

    public void setUserId(String identifier) {
    }
}
