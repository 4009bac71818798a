/*
 * Signs a user in to Firebase with Facebook, Google or e-mail and password, and reports a fresh
 * Firebase ID token, the e-mail and the method used to a LoginListener. Facebook results come back
 * through the callback manager and Google results through onActivityResult; each becomes an
 * AuthCredential kept in mAuthCredential and passed to signWithCredentials. When Firebase says the
 * e-mail already has another provider, handleAuthException looks up the existing providers and
 * either asks for the password so the pending credential can be linked, or shows a dialog naming
 * the Google or Facebook account. The host must forward onActivityResult and call onDestroy.
 */
package com.oz.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.oz.api.OZAPI2;
import com.oz.eon.R;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class SocialLoginHelper {
    private static final String TAG = "SocialLoginHelper";
    /**
     * Used both as the authType reported to the listener and as the substring that marks a
     * Facebook provider in the list of sign-in methods.
     */
    private static final String FACEBOOK = "facebook";
    private static final String GOOGLE = "google";
    /**
     * Serves as the authType for e-mail sign-ins and as the substring that marks a password
     * provider.
     */
    private static final String PASSWORD = "password";
    /**
     * Request code that onActivityResult uses to tell the Google result apart; any other code goes
     * to the Facebook callback manager.
     */
    private static final int GOOGLE_SIGN_IN = 1552;

    public interface LoginListener {
        /**
         * The token is the Firebase ID token and loginAction is one of "facebook", "google" or
         * "password".
         */
        void onSuccess(String token, String email, String loginAction);
        void onForgotPassword(boolean success);
        void onFailure();
    }

    private FirebaseAuth mAuth;
    private MaterialDialog mEnterPasswordDialog;
    private MaterialDialog mGoogleAccountDialog;
    private MaterialDialog mFacebookAccountDialog;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;
    /**
     * Pending Facebook or Google credential, shared by signWithCredentials, the password prompt
     * and linkAccountWithCredentials; a password sign-in that finds it still set links it to the
     * password account.
     */
    private AuthCredential mAuthCredential;
    private LoginListener mListener;
    /**
     * Profile data from the Facebook Graph reply or the Google account; handleAuthException reads
     * its "email" entry, and a Facebook sign-up passes the whole map on.
     */
    private HashMap<String, String> userProfile = new HashMap<>();

    /**
     * Only this constructor builds the Google client, the Facebook callback manager and the two
     * account dialogs, so startGoogleLogin, startFacebookLogin and onActivityResult need it.
     */
    public SocialLoginHelper(Activity activity, LoginListener listener) {
        mListener = listener;
        mAuth = FirebaseAuth.getInstance();
        initGoogleLogin(activity);
        initFacebookLogin(activity);
        initGoogleAccountDialog(activity);
        initFacebookAccountDialog(activity);
    }

    /**
     * Sets only the listener and FirebaseAuth, which suits sendForgotPassword and a plain e-mail
     * sign-in.
     */
    public SocialLoginHelper(LoginListener listener) {
        mListener = listener;
        mAuth = FirebaseAuth.getInstance();
    }

    private void initGoogleLogin(Activity activity) {
        // The ID token is requested because firebaseAuthWithGoogle builds the Firebase credential
        // from acct.getIdToken().
        GoogleSignInOptions gso =  new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    private void initFacebookLogin(final Activity activity) {
        mCallbackManager = CallbackManager.Factory.create();
        // onCancel and onError tell the listener that the sign-in failed.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph request and the Firebase sign-in start together and both run
                // asynchronously, so userProfile fills in on its own schedule.
                getDataFromFacebook(loginResult.getAccessToken());
                handleFacebookAccessToken(activity, loginResult.getAccessToken());
            }
            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onFailure();
                }
            }
            @Override
            public void onError(FacebookException error) {
                error.getMessage();
                if (mListener != null) {
                    mListener.onFailure();
                }
            }
        });
    }

    /**
     * Uses optString, so a field missing from the reply is stored as an empty string rather than
     * null; handleAuthException therefore checks for an empty e-mail as well as null.
     */
    private void getDataFromFacebook(AccessToken token) {
        Bundle parameters = new Bundle();
        // These fields rely on the email and user_birthday permissions asked for in
        // startFacebookLogin.
        parameters.putString("fields", "id,name,email,gender,birthday,first_name,last_name");
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() != null) {
                    new StringBuilder("Error while fetching data from Facebook: ")
                            .append(response.getError())
                            .toString();
                } else {
                    userProfile.put("id", object.optString("id"));
                    userProfile.put("email", object.optString("email"));
                    userProfile.put("first_name", object.optString("first_name"));
                    userProfile.put("last_name", object.optString("last_name"));
                    userProfile.put("birthday", object.optString("birthday"));
                    userProfile.put("gender", object.optString("gender"));
                }
            }
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void initGoogleAccountDialog(Context context) {
        // Built once and reused; its OK button ends the sign-in with onFailure, because the user
        // must sign in with Google instead.
        mGoogleAccountDialog = new MaterialDialog.Builder(context)
                .positiveText(R.string.popup_ok_button)
                .title(R.string.google_account)
                .content(R.string.google_account_message)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.onFailure();
                        }
                    }
                }).build();
    }

    private void initFacebookAccountDialog(Context context) {
        // Same as the Google dialog, for an e-mail already owned by a Facebook account.
        mFacebookAccountDialog = new MaterialDialog.Builder(context)
                .positiveText(R.string.popup_ok_button)
                .title(R.string.facebook_account)
                .content(R.string.facebook_account_message)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.onFailure();
                        }
                    }
                }).build();
    }

    public void startFacebookLogin(Activity activity) {
        // The result reaches the callback registered in initFacebookLogin only after the host
        // passes it on through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "user_birthday", "public_profile"));
    }

    public void startGoogleLogin(Activity activity) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back to the host's onActivityResult with request code 1552, which it
        // must forward here.
        activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    private void handleFacebookAccessToken(final Activity activity, AccessToken token) {
        mAuthCredential = FacebookAuthProvider.getCredential(token.getToken());
        signWithCredentials(activity, FACEBOOK);

    }

    private void firebaseAuthWithGoogle(final Activity activity, GoogleSignInAccount acct) {
        // A null account ends the flow without a listener call.
        if (acct == null) {
            return;
        }
        userProfile.put("email", acct.getEmail());
        // The display name is stored under first_name; Google supplies no separate first or last
        // name here.
        userProfile.put("first_name", acct.getDisplayName());
        // Only the ID token is passed; the access token argument is null.
        mAuthCredential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        signWithCredentials(activity, GOOGLE);
    }

    /**
     * A failed Google result (ApiException) tells the listener that the sign-in failed.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // For example, a result with request code 1552 is read as a Google sign-in; any other
        // code, such as the one the Facebook SDK uses, goes to mCallbackManager.
        if (requestCode == GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the Google sign-in was cancelled or failed,
                // which sends the flow to the catch block.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(activity, account);
            } catch (ApiException e) {
                if (mListener != null) {
                    mListener.onFailure();
                }
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null user returns silently, with no listener call.
     */
    private void getTokenFromUser(final Activity activity, FirebaseUser user, final String authType) {
        if (user == null) {
            return;
        }

        // Passing true forces a fresh ID token instead of a cached one, so the listener gets a
        // token that has not expired.
        user.getIdToken(true)
            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        if (mListener != null) {
                            // The user captured here is the one passed in, so the e-mail reported
                            // is that of the signed-in or merged user.
                            mListener.onSuccess(task.getResult().getToken(), user.getEmail(), authType);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onFailure();
                        }
                    }
            }
        });
        // Runs right after the token request is registered, before the token arrives and whatever
        // its outcome.
        OZAPI2.postRefreshTokenEvent("sign_in", "SocialLoginHelper.getTokenFromUser", "drsports", user.getUid());
    }

    public void sendForgotPassword(final String emailAddress) {
        mAuth.sendPasswordResetEmail(emailAddress)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (mListener != null) {
                        // Reports only whether the reset e-mail request succeeded; an empty or
                        // unknown address shows up as false.
                        mListener.onForgotPassword(task.isSuccessful());
                    }
                }
            });
    }

    private void showEnterPasswordDialog(final Activity activity, final String emailAddress) {
        // Rebuilt on each collision so it captures the current activity and e-mail address.
        mEnterPasswordDialog = new MaterialDialog.Builder(activity)
                .positiveText(R.string.popup_ok_button)
                .negativeText(R.string.popup_cancel_button)
                .title(R.string.account_exists)
                .content(R.string.account_exist_message)
                .autoDismiss(false)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .inputRange(7, 30)
                .input(activity.getString(R.string.profile_password), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String password = input.toString();
                        // Must run before dismiss: signInWithEmailAndPassword keeps
                        // mAuthCredential only while this dialog is showing, so dismissing first
                        // would drop the pending credential.
                        signInWithEmailAndPassword(activity, emailAddress, password);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.onFailure();
                        }
                    }
                })
                .build();
        mEnterPasswordDialog.show();
    }

    private void handleAuthException(final Activity activity, FirebaseAuthUserCollisionException authException) {
        // Only this error code is handled; a collision with any other code leaves the listener
        // uncalled.
        if (authException.getErrorCode().equals("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL")) {
            final String emailAddress = userProfile.get("email");
            if (emailAddress == null || emailAddress.isEmpty()) {
                if (mListener != null) {
                    mListener.onFailure();
                }
                return;
            }
            // Look up which sign-in providers already exist for this e-mail address
            mAuth.fetchSignInMethodsForEmail(emailAddress)
                    .addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                        @Override
                        public void onComplete(Task<SignInMethodQueryResult> task) {
                            // The lookup is asynchronous, so the activity may have gone away by
                            // the time it returns; no dialog is shown on it then.
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                            boolean existPassword = false;
                            boolean existGoogle = false;
                            boolean existFacebook = false;
                            if (task.isSuccessful() && task.getResult() != null && task.getResult().getSignInMethods() != null) {
                                for (String providerId : task.getResult().getSignInMethods()) {
                                    // Matching uses contains, so "password", "google.com" and
                                    // "facebook.com" each set one flag.
                                    if (providerId.contains(PASSWORD)) {
                                        existPassword = true;
                                    }
                                    if (providerId.contains("google.com")) {
                                        existGoogle = true;
                                    }
                                    if (providerId.contains(FACEBOOK)) {
                                        existFacebook = true;
                                    }
                                }

                                // Password takes priority, then Google, then Facebook; for
                                // example, methods ["google.com", "password"] open the password
                                // prompt.
                                if (existPassword) {
                                    showEnterPasswordDialog(activity, emailAddress);
                                } else if (existGoogle) {
                                    mGoogleAccountDialog.show();
                                } else if (existFacebook) {
                                    mFacebookAccountDialog.show();
                                }

                            } else {
                                if (mListener != null) {
                                    mListener.onFailure();
                                }
                            }
                        }
                    });
        }
    }

    public void signInWithEmailAndPassword(final Activity activity, String email, String password) {
        // A null or empty e-mail or password returns at once, with no listener call.
        if (email != null && password != null && !email.isEmpty() && !password.isEmpty()) {
            // Only a sign-in from the open password prompt links a pending credential.
            if (mEnterPasswordDialog == null || !mEnterPasswordDialog.isShowing()) {
                mAuthCredential = null;
            }
            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            new StringBuilder("Login with credentials result")
                                    .append(task.getException())
                                    .toString();
                            if (task.isSuccessful()) {
                                FirebaseUser user = mAuth.getCurrentUser();

                                if (user != null) {
                                    // With a pending credential the password account is linked to
                                    // Facebook or Google first, and the token is reported with
                                    // authType "password".
                                    if (mAuthCredential != null) {
                                        linkAccountWithCredentials(activity, user, PASSWORD);
                                    } else {
                                        getTokenFromUser(activity, user, PASSWORD);
                                    }
                                }
                            } else if (!task.isSuccessful() && task.getException() instanceof FirebaseAuthUserCollisionException) {
                                // A collision here goes through the same provider lookup as a
                                // social sign-in.
                                handleAuthException(activity, (FirebaseAuthUserCollisionException) task.getException());
                            } else if (!task.isSuccessful() && task.getException() instanceof FirebaseAuthException) {
                                if (task.getException().getLocalizedMessage() != null) {
                                    // A plain password sign-in that fails with a message only
                                    // shows the toast and stays open for another try, without
                                    // telling the listener.
                                    Toast.makeText(activity, task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    // A wrong password in the prompt that links a pending credential ends
                                    // that Facebook or Google sign-in.
                                    if (mAuthCredential != null && mListener != null) {
                                        mListener.onFailure();
                                    }
                                } else if (mListener != null) {
                                    mListener.onFailure();
                                }
                            } else if (mListener != null) {
                                mListener.onFailure();
                            }
                        }
                    });
        }
    }

    private void linkAccountWithCredentials(final Activity activity, FirebaseUser user, final String authType) {
        // Returns without a listener call when either the user or the pending credential is
        // missing.
        if (user == null || mAuthCredential == null) {
            return;
        }

        Preconditions.checkNotNull(mAuthCredential);

        user
            .linkWithCredential(mAuthCredential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser mergedUser = task.getResult().getUser();
                    // The user from the link result carries both providers; its token is reported
                    // with the authType given by the caller.
                    getTokenFromUser(activity, mergedUser, authType);
                } else {
                    Exception exception = task.getException();
                    if (mListener != null) {
                        mListener.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Expects mAuthCredential to have just been set by handleFacebookAccessToken or
     * firebaseAuthWithGoogle.
     */
    private void signWithCredentials(final Activity activity, final String authType) {
        mAuth.signInWithCredential(mAuthCredential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            getTokenFromUser(activity, user, authType);
                        } else if (!task.isSuccessful() && task.getException() instanceof FirebaseAuthUserCollisionException) {
                            // Collisions go to the provider lookup, where the e-mail comes from
                            // userProfile.
                            handleAuthException(activity, (FirebaseAuthUserCollisionException) task.getException());
                        } else if (FACEBOOK.equals(authType) && AccessToken.getCurrentAccessToken() != null) {
                            // A Facebook account with no account of its own signs up: the profile
                            // from the Graph reply is completed in OZAboutActivity, which registers it.
                            Intent intent = new Intent(activity, com.oz.mobile.ui.OZAboutActivity.class);
                            // The map carries whatever the Graph reply had stored by this time.
                            intent.putExtra("USER_PROFILE", userProfile);
                            intent.putExtra("FACEBOOK_TOKEN", AccessToken.getCurrentAccessToken().getToken());
                            intent.putExtra("FACEBOOK_SIGN_UP", true);
                            activity.startActivity(intent);
                        } else {
                            // Google failures, and Facebook failures with no current access token,
                            // end with onFailure.
                            Exception exception = task.getException();
                            if (mListener != null) {
                                mListener.onFailure();
                            }
                        }
                    }
                });
    }

    /**
     * Call from the host's own onDestroy: it closes any open dialog, and clearing mListener keeps
     * later asynchronous results from reaching the closed screen, since every callback checks
     * mListener for null first.
     */
    public void onDestroy() {
        if (mEnterPasswordDialog != null) {
            mEnterPasswordDialog.dismiss();
        }
        if (mGoogleAccountDialog != null) {
            mGoogleAccountDialog.dismiss();
        }
        if (mFacebookAccountDialog != null) {
            mFacebookAccountDialog.dismiss();
        }
        mListener = null;
    }
}
