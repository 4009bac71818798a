package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Auth (not served, and its service can't be reached from here). The
 * accounts are the backend stand-in's: an email and password sign-in asks the backend's token
 * route (POST auth/token), a Facebook or Google credential its auth/facebook or auth/google
 * route, and the signed-in user's ID token is the access token the backend answers. A refused
 * sign-in fails with FirebaseAuthException (FirebaseAuthUserCollisionException when the backend
 * answers 409, an address already held by another sign-in method). Calls answer at once with a
 * completed Task.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signIn("auth/token", AuthBackend.json("email", email, "password", password), email,
                "ERROR_WRONG_PASSWORD");
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(credential.getRoute(), credential.getBody(), null, "ERROR_INVALID_CREDENTIAL");
    }

    /**
     * The methods the backend's account for the address has (its auth/methods route): "password"
     * when it has a password, "facebook.com" and "google.com" when it was made with or linked to
     * that provider; nothing for an unknown address.
     */
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        AuthBackend.Answer answer = AuthBackend.request("GET", "auth/methods?email=" + encode(email), null, null);
        if (!answer.isSuccess() || answer.data() == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_NETWORK_REQUEST_FAILED",
                    "The backend could not be reached."));
        }
        final List<String> methods = new ArrayList<>();
        JSONArray names = answer.data().optJSONArray("methods");
        for (int i = 0; names != null && i < names.length(); i++) {
            methods.add(names.optString(i));
        }
        return Tasks.<SignInMethodQueryResult>forResult(new SignInMethodQueryResult() {
            @Override
            public List<String> getSignInMethods() {
                return methods;
            }
        });
    }

    /**
     * Succeeds for an address the backend has an account for; no mail is sent from here.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        AuthBackend.Answer answer = AuthBackend.request("GET", "users?email=" + encode(email), null, null);
        if (!answer.isSuccess()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signIn(String route, org.json.JSONObject body, String email, String refusedCode) {
        AuthBackend.Answer answer = AuthBackend.request("POST", route, null, body);
        String token = answer.isSuccess() && answer.data() != null ? answer.data().optString("accessToken", null) : null;
        if (token == null) {
            if (answer.code == 409) {
                return Tasks.forException(new FirebaseAuthUserCollisionException(
                        "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL",
                        "An account already exists with the same email address but different sign-in credentials."));
            }
            return Tasks.forException(new FirebaseAuthException(refusedCode, "The sign-in was refused."));
        }
        AuthBackend.Answer me = AuthBackend.request("GET", "users/me", token, null);
        String uid = me.isSuccess() && me.data() != null ? me.data().optString("id", null) : null;
        if (me.isSuccess() && me.data() != null && me.data().has("email")) {
            email = me.data().optString("email");
        }
        final FirebaseUser user = new FirebaseUser(uid, email, token);
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
