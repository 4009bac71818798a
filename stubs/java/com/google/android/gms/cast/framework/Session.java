package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Cast's session (see CastContext; there is never one here).
 */
public abstract class Session {
}
