package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager. No Facebook login screen is started here, so
 * there is never an activity result for it (see login.LoginManager).
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
