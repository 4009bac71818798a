package com.google.firebase.auth;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Auth's credential from another provider: the backend route that checks it
 * and the body sent there (see FirebaseAuth).
 */
public class AuthCredential {

    private final String route;
    private final JSONObject body;

    AuthCredential(String route, JSONObject body) {
        this.route = route;
        this.body = body;
    }

    String getRoute() {
        return route;
    }

    JSONObject getBody() {
        return body;
    }
}
