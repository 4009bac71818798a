package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth's signed-in user: its id and address are the backend stand-in's, and
 * its ID token is the backend's access token (see FirebaseAuth).
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    private String token;

    FirebaseUser(String uid, String email, String token) {
        this.uid = uid;
        this.email = email;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The token the backend gave at sign-in; a forced refresh asks the backend's auth/refresh route
     * for a new one (the old one serves as the refresh token) and fails when it is refused.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh) {
            AuthBackend.Answer answer = AuthBackend.request("POST", "auth/refresh", null, AuthBackend.json("refreshToken", token));
            if (!answer.isSuccess() || answer.data() == null) {
                return Tasks.forException(new FirebaseAuthException("ERROR_USER_TOKEN_EXPIRED", "The token could not be refreshed."));
            }
            token = answer.data().optString("accessToken");
        }
        return Tasks.forResult(new GetTokenResult(token));
    }

    /**
     * Links the credential to this user: the backend's auth/facebook/link or auth/google/link
     * route records the provider for the account; fails when it is refused.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        AuthBackend.Answer answer = AuthBackend.request("POST", credential.getRoute() + "/link", token, credential.getBody());
        if (!answer.isSuccess()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The credential could not be linked."));
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return FirebaseUser.this;
            }
        });
    }
}
