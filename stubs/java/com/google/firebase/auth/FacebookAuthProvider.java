package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's Facebook provider: the credential is checked by the backend's
 * auth/facebook route (see FirebaseAuth).
 */
public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("auth/facebook", AuthBackend.json("facebookToken", accessToken));
    }
}
