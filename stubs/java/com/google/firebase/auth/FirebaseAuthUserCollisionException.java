package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's error for an address already held by another sign-in method (see
 * FirebaseAuth).
 */
public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String code, String message) {
        super(code, message);
    }
}
