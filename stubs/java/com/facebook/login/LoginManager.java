package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login. There is no Facebook app or service here, so a login is
 * cancelled, unless a test has put an account in {@link #account}: then it succeeds with that
 * token, which becomes the current one. The result arrives on the main thread, as it would after
 * the login screen.
 */
public class LoginManager {

    /** The Facebook account a login signs in; null (no account) unless a test sets it. */
    public static AccessToken account;

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn() {
        final FacebookCallback<LoginResult> target = callback;
        final AccessToken signedIn = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn == null) {
                    if (target != null) {
                        target.onCancel();
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(signedIn);
                if (target != null) {
                    target.onSuccess(new LoginResult(signedIn));
                }
            }
        });
    }
}
