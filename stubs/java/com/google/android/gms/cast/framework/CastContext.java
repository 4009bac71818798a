package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Stand-in for Google Cast's context (play-services-cast-framework). There is no Cast device
 * here: its session manager has a session only once one is chosen (SessionManager.startSession).
 */
public class CastContext {

    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
