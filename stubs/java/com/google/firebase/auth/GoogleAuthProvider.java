package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's Google provider: the credential is checked by the backend's
 * auth/google route (see FirebaseAuth).
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("auth/google", AuthBackend.json("idToken", idToken));
    }
}
