package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Cast's session manager (see CastContext): there is a session only once a
 * device has been chosen with startSession (the phone's Cast dialog, which tests act for); the
 * listeners it keeps hear of the session starting and ending.
 */
public class SessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();

    SessionManager() {
    }

    private CastSession currentSession;

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** A Cast device was chosen in the Cast dialog: its session starts. */
    public void startSession() {
        currentSession = new CastSession();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(currentSession);
            listener.onSessionStarted(currentSession, "stand-in-session");
        }
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener) {
        listeners.remove(listener);
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession ended = currentSession;
        currentSession = null;
        if (ended != null) {
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
                listener.onSessionEnding(ended);
                listener.onSessionEnded(ended, 0);
            }
        }
    }
}
