package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's ID token result (see FirebaseAuth).
 */
public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
