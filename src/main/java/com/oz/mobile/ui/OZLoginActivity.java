/*
 * Signs a user in with email and password, Facebook or Google, all handed to SocialLoginHelper,
 * which reports back through the LoginListener callbacks onSuccess and onFailure. onSuccess starts
 * LoginTaskWithAccessToken, which saves the token, authenticates, picks a channel for the user and
 * fetches it off the main thread. When a channel comes back, the session is marked non-anonymous,
 * the user is identified to analytics and crash reporting, and OZChannelActivity replaces the
 * whole task. Window interaction is disabled when a social login or the task starts. It is enabled
 * again on failure, when there is no network, or when the task ends. onActivityResult must forward
 * to the helper for the social flows to complete.
 */
package com.oz.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.IdentifyEvent;
import com.oz.mobile.ui.components.OZEditText;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;
import com.oz.mobile.util.SocialLoginHelper;

/**
 * Sign-in with email and password, Facebook or Google, all through SocialLoginHelper. The token
 * it reports signs the user in to the backend, and the chosen channel opens. Links lead to
 * registration and to the password reset.
 */
public class OZLoginActivity extends OZBaseActivity implements SocialLoginHelper.LoginListener {

    private static final String TAG = OZLoginActivity.class.getSimpleName();
    private AQuery aQuery;
    private SocialLoginHelper socialLoginHelper;
    /**
     * Both fonts are loaded in onCreate before initView runs, because initView applies them to the
     * buttons.
     */
    private Typeface fontRegular, fontSemiBoldCondensed;
    /**
     * Created lazily on first use and reused for every later login attempt.
     */
    private ProgressDialog pDialog;

    /**
     * Stores the token, loads its user and then the channel to open; params are the access token
     * and the email.
     */
    private class LoginTaskWithAccessToken extends AsyncTask<String, Void, Channel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            OZUtils.disableUiInteraction(getWindow());
            showProgressDialog(getString(R.string.login_progress_text));
        }

        @Override
        protected Channel doInBackground(String... params) {
            // Callers must pass exactly two values, the access token first and then the email. The
            // email may be null, and then the stored email is left unchanged.
            String accessToken = params[0];
            String userEmail = params[1];

            // The token goes to persisted Prefs and to the in-memory singleton before
            // authenticateUser is called. The user is then read back from the singleton, and a
            // null user counts as a failed login.
            Prefs.get().setAccessToken(accessToken);
            if (userEmail != null) {
                Prefs.get().setUserEmail(userEmail);
            }
            OZDataSingleton2.getInstance().setAccessToken(accessToken);
            OZAPI2.authenticateUser();
            User user = OZDataSingleton2.getInstance().getUser();
            if (user == null) {
                return null;
            }
            // Runs only once a user exists, so a failed authentication never reaches this
            // initialisation.
            OZUtils.initialize();

            // The channel is chosen from the user's channels and the last visited one. A null or
            // empty id gives a null result, which onPostExecute shows as a login failure.
            String channelId = OZUtils.decideCurrentChannel(user.getChannels(), user.getLastVisitedChannelId(), OZLoginActivity.this);
            if (channelId == null || channelId.isEmpty()) {
                return null;
            }
            return OZAPI2.getChannelById(channelId);
        }

        @Override
        protected void onPostExecute(Channel channel) {
            // The task can outlive the activity. Returning here avoids touching a destroyed window
            // and dialog.
            if (isDestroyed()) {
                return;
            }

            OZUtils.enableUiInteraction(getWindow());
            dismissProgressDialog();

            // A null channel stands for every failure path of doInBackground: no user, no channel
            // id, or no channel returned by the API.
            if (channel != null) {
                OZDataSingleton2.getInstance().setIsAnonymous(false);
                OZDataSingleton2.getInstance().setChannel(channel);
                // The user is non-null here, because doInBackground only returns a channel after
                // it has seen a non-null user.
                String userId = OZDataSingleton2.getInstance().getUser().getId();
                OZAnalytics.with(OZLoginActivity.this).log(new IdentifyEvent(userId));
                OZApp.get().linkUserWithCrashlytics(userId);
                startChannelActivity(channel);
                finish();
            } else {
                showErrorMessage(getString(R.string.login_failed));
            }
        }
    }

    /**
     * One watcher is shared by both fields. Only onTextChanged acts, so the button state follows
     * each keystroke in either field.
     */
    private TextWatcher loginButtonEnabler = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButtonState();
        }
    };

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Wires every listener on the screen. It needs aQuery and both fonts already set, which is why
     * onCreate calls it after creating them.
     */
    private void initView() {
        EditText email = (OZEditText) findViewById(R.id.edittext_login_email);
        EditText password = (OZEditText) findViewById(R.id.edittext_login_password);
        email.addTextChangedListener(loginButtonEnabler);
        password.addTextChangedListener(loginButtonEnabler);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key event or the keyboard's Done action both submit. Returning
                // false leaves the event unconsumed, so the editor still does its default
                // handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
                return false;
            }
        });

        aQuery.id(R.id.btn_login).typeface(fontSemiBoldCondensed).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        aQuery.id(R.id.btn_login_facebook).typeface(fontSemiBoldCondensed).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OZNetworkMonitor.isConnected(OZLoginActivity.this)) {
                    // Interaction stays disabled until the helper reports back. onFailure,
                    // onSuccess with no network, or the login task's end enable it again.
                    OZUtils.disableUiInteraction(getWindow());
                    socialLoginHelper.startFacebookLogin(OZLoginActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        aQuery.id(R.id.btn_login_google).typeface(fontSemiBoldCondensed).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OZNetworkMonitor.isConnected(OZLoginActivity.this)) {
                    OZUtils.disableUiInteraction(getWindow());
                    socialLoginHelper.startGoogleLogin(OZLoginActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        aQuery.id(R.id.btn_forgot_pwd).typeface(fontRegular).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OZLoginActivity.this, OZForgotPasswordActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
            }
        });

        aQuery.id(R.id.btn_create_account).typeface(fontRegular).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OZLoginActivity.this, OZRegisterActivity.class));
            }
        });
    }

    /**
     * The result comes back through onSuccess or onFailure.
     */
    private void login() {
        // Both values are trimmed before validation and sign-in, while updateLoginButtonState
        // checks the untrimmed text.
        String email = aQuery.id(R.id.edittext_login_email).getText().toString().trim();
        String password = aQuery.id(R.id.edittext_login_password).getText().toString().trim();
        // An invalid email stops here with no network call, and the message is formatted with the
        // text the user typed. For example, entering abc shows the not-valid message containing
        // abc.
        if (!OZUtils.isValidEmail(email)) {
            showErrorMessage(String.format(getString(R.string.registration_email_not_valid), email));
            return;
        }

        if (OZNetworkMonitor.isConnected(this)) {
            OZUtils.hideKeyboard(this);
            socialLoginHelper.signInWithEmailAndPassword(this, email, password);
        } else {
            Toast.makeText(this, getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The message stays visible for 5000 ms after this call, then the posted runnable hides the
     * view again.
     */
    private void showErrorMessage(String message) {
        aQuery.id(R.id.login_failed).text(message).visibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                aQuery.id(R.id.login_failed).visibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * The dialog is indeterminate and not cancellable, so the back key cannot dismiss it while a
     * login is running. Later calls only replace its message.
     */
    private void showProgressDialog(String message) {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
        }
        pDialog.setMessage(message);
        pDialog.show();
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes this activity and everything beneath it from the
     * task, so back from the channel screen does not return to login. The two extra keys are the
     * ones the receiving activity reads.
     */
    private void startChannelActivity(Channel channel) {
        Intent intentChannelActivity = new Intent(OZLoginActivity.this, OZChannelActivity.class);
        intentChannelActivity.putExtra("CHANNEL", (Parcelable) channel);
        intentChannelActivity.putExtra("EXTRAS_STARTED_FROM_LOGIN", true);
        intentChannelActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentChannelActivity);
        overridePendingTransition(R.anim.fadein_short, R.anim.fadeout_short);
    }

    /**
     * Enabled only when both fields contain at least one character. It is called from the watcher
     * on every change and once in onCreate to set the starting state.
     */
    private void updateLoginButtonState() {
        String email = aQuery.id(R.id.edittext_login_email).getText().toString();
        String password = aQuery.id(R.id.edittext_login_password).getText().toString();
        aQuery.id(R.id.btn_login).enabled(email.length() > 0 && password.length() > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required for SocialLoginHelper to receive the Facebook and Google sign-in
        // results, which arrive as activity results.
        socialLoginHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
        fontSemiBoldCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold_condensed));

        // The toolbar title is blanked and the up arrow is replaced by a close icon. A tap on it
        // arrives as android.R.id.home in onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.white_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_topbar_close);

        OZUtils.setNavigationBarColor(this, getResources().getColor(R.color.login_background_color));
        OZUtils.setActionBarColor(getResources().getColor(R.color.login_background_color), this);

        aQuery = new AQuery(this);

        initView();
        updateLoginButtonState();

        // The helper is created last and given this activity as its LoginListener, so its results
        // arrive in onSuccess and onFailure.
        socialLoginHelper = new SocialLoginHelper(this, this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away so its window is not left
        // attached. The helper is released after super.onDestroy.
        dismissProgressDialog();
        super.onDestroy();
        socialLoginHelper.onDestroy();
    }

    @Override
    public void onFailure() {
        // Undoes the disableUiInteraction done when a Facebook or Google login started.
        OZUtils.enableUiInteraction(getWindow());
        showErrorMessage(getString(R.string.login_failed));
    }

    @Override
    public void onForgotPassword(boolean success) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The close icon hides the keyboard first and then behaves like the back key.
            case android.R.id.home:
                OZUtils.hideKeyboard(this);
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String accessToken, String email, String loginAction) {
        // Connectivity is checked again, because time has passed since the sign-in began. Without
        // a network the window is made interactive again and no task starts.
        if (OZNetworkMonitor.isConnected(this)) {
            new LoginTaskWithAccessToken().execute(accessToken, email);
        } else {
            OZUtils.enableUiInteraction(getWindow());
            Toast.makeText(this, getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }
}
