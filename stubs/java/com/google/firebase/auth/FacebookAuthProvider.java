package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

/**
 * Stand-in for Firebase Auth's Facebook provider: the credential is checked by the backend's
 * auth/facebook route (see FirebaseAuth). As Firebase asks Facebook whose token it is, the
 * credential carries the Facebook stand-in's account for that token: its id and its /me address.
 */
public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        boolean known = current != null && current.getToken().equals(accessToken);
        String email = known && GraphRequest.me != null ? GraphRequest.me.optString("email") : "";
        return new AuthCredential("auth/facebook", AuthBackend.json("facebookToken", accessToken,
                "facebookId", known ? current.getUserId() : "", "email", email));
    }
}
