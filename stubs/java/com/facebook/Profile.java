package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile of the signed-in account: there is one only while a
 * test has signed an account in (see login.LoginManager).
 */
public final class Profile {

    private Profile() {
    }

    public static Profile getCurrentProfile() {
        return AccessToken.getCurrentAccessToken() != null ? new Profile() : null;
    }
}
