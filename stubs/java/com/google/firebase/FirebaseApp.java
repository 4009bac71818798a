package com.google.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Stand-in for FirebaseApp (firebase-common): the one default app, handing out the Crashlytics
 * component. The real class is served, but its default app is made only by the library's
 * FirebaseInitProvider, a manifest provider that does not run here (aapt merges no library
 * manifest and Robolectric starts no providers); the app never initialises one itself, so the
 * real getInstance() throws "Default FirebaseApp is not initialized in this process".
 */
public class FirebaseApp {

    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private final FirebaseCrashlytics crashlytics = new FirebaseCrashlytics();

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    public <T> T get(Class<T> component) {
        if (component == FirebaseCrashlytics.class) {
            return component.cast(crashlytics);
        }
        return null;
    }
}
