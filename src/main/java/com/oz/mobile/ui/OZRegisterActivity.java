/*
 * Runs the account sign-up screen, with email and password or with Facebook or Google sign-in
 * through SocialLoginHelper. Email sign-up runs RegisterTask off the UI thread: it registers,
 * creates an access token, stores it in Prefs and OZDataSingleton2, then starts OZChannelDataTask,
 * which picks and fetches a channel and opens OZChannelActivity. Social sign-in returns through
 * onSuccess, which runs LoginTaskWithAccessToken with the returned token and, on success, also
 * chains into OZChannelDataTask. The tasks share one ProgressDialog and block window touches while
 * they run; their onPostExecute turns touches back on and returns early once the activity is
 * destroyed, except on the channel task's failure path.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.OZResponseData;
import com.oz.api.data.Channel;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.IdentifyEvent;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.analytics.events.SignUpEvent;
import com.oz.mobile.ui.components.OZEditText;
import com.oz.mobile.util.OZInformationValidator;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;
import com.oz.mobile.util.SocialLoginHelper;

import java.net.HttpURLConnection;
import java.util.Date;

import com.androidquery.AQuery;

/**
 * Scene to handle user account creation and token authentication
 */
public class OZRegisterActivity extends OZBaseActivity implements SocialLoginHelper.LoginListener {

    private static final String TAG = OZRegisterActivity.class.getSimpleName();
    /**
     * AQuery works by selection: each aQuery.id(...) call picks a view, and the calls that follow
     * act on that view until the next id(...), so these calls must stay in order.
     */
    private AQuery aQuery;
    private SocialLoginHelper socialLoginHelper;
    /**
     * Loaded from asset paths kept in string resources during onCreate.
     */
    private Typeface fontRegular, fontRegularCondensed, fontSemiBoldCondensed;
    /**
     * Used with toolbarHeight by OZRegisterGlobalLayoutListener to tell when the soft keyboard is
     * covering the screen.
     */
    private View activityRootView;
    /**
     * The form container whose layout weight grows from 60 to 100 while the keyboard is shown.
     */
    private LinearLayout registerContainer;
    private int toolbarHeight;

    /**
     * Takes (email, password) and returns a message string; onPostExecute tells success from
     * failure only by comparing it with the registration_validation_success resource text.
     */
    private class RegisterTask extends AsyncTask<String, Void, String>{

        /**
         * These fields are filled by validateParameters on the background thread and read later in
         * onPostExecute for the sign-up analytics event.
         */
        private String email = "";
        private String password = "";
        private String termsAgreedAt = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Touches stay blocked until onPostExecute turns them back on, so a second tap cannot
            // start another registration.
            OZUtils.disableUiInteraction(getWindow());
            showProgressDialog(getString(R.string.register_progress_text));
        }

        /**
         * Returns false when createAccessToken yields null. Otherwise the token is saved to Prefs
         * and set on the singleton before OZAPI2.authenticateUser(), which is called with no token
         * argument, and then OZUtils.initialize() runs.
         */
        private boolean authenticateUser(String email, String password)
        {
            boolean validationResult = false;
            String accessToken = OZAPI2.createAccessToken(email, password);
            if (accessToken != null)
            {
                storeDataSharedPreference(accessToken, email);
                OZDataSingleton2.getInstance().setAccessToken(accessToken);
                OZAPI2.authenticateUser();

                OZUtils.initialize();

                validationResult = true;
            }

            return validationResult;
        }

        /**
         * Returns the empty string for success or an error text otherwise. Only HTTP 201 (Created)
         * counts as success; any other status returns the server's error message, and a null
         * response returns a fixed text. When termsAgreedAt is null, no request is sent and the
         * empty string is returned.
         */
        private String registerUser()
        {
            String errorMessage = "";
            if(termsAgreedAt != null) {
                // Singleton data is cleared before the request, so data from an earlier session is
                // not carried into the new account.
                OZDataSingleton2.getInstance().clearData();
                OZResponseData responseData = OZAPI2.registerUser(email, password, termsAgreedAt);
                if(responseData != null) {
                    if(responseData.getStatus().getCode() != HttpURLConnection.HTTP_CREATED) {
                        errorMessage = responseData.getErrorMessage();
                    }
                }
                else {
                    errorMessage = "Error came up while registering";
                }
            }
            return errorMessage;
        }

        /**
         * Needs exactly two params; with any other count the fields keep their empty defaults and
         * the result is false, so doInBackground returns the generic validation error.
         */
        private boolean validateParameters(String... params)
        {
            boolean validationResult = false;
            if(params != null && params.length == 2) {
                email = params[0];
                password = params[1];
                // The terms-agreed time is the moment of this attempt, in ISO form, sent with the
                // registration request.
                termsAgreedAt = OZUtils.dateToISO(new Date());
                // This is a second check with OZInformationValidator, separate from the
                // isValidEmail and length check that register() already did on the UI thread.
                validationResult = validateRegistrationInformation(email, password);
            }

            return validationResult;
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Default result, returned unchanged when parameter validation fails.
            String logMessage = getString(R.string.registration_validation_error);
            if (validateParameters(params)) {

                logMessage = registerUser();
                // An empty message from registerUser means the account was created, so the task
                // goes on to log in with the same credentials.
                if (logMessage.equals("")) {
                    return authenticateUser(email, password) ?
                            getString(R.string.registration_validation_success) :
                            getString(R.string.registration_validation_error);
                }
            }
            return logMessage;
        }

        @Override
        protected void onPostExecute(String logMessage)
        {
            // The task can finish after the activity is gone, so nothing touches its window or
            // dialog in that case.
            if(isDestroyed()) {
                return;
            }
            OZUtils.enableUiInteraction(getWindow());
            dismissProgressDialog();

            if (logMessage.equals(getString(R.string.registration_validation_success))) {
                OZDataSingleton2.getInstance().setIsAnonymous(false);
                OZAnalytics.with(getApplicationContext()).log(new SignUpEvent(email));
                // A new account has no channel chosen yet, so the next step is channel lookup
                // rather than finishing.
                startChannelOrPortalActivity();
            }
            else {
                Toast toast = Toast.makeText(OZRegisterActivity.this, logMessage, Toast.LENGTH_LONG);
                toast.show();
                OZUtils.enableUiInteraction(getWindow());
            }
        }
    }

    /**
     * Expects params[0] as the access token and params[1] as the email; fewer than two params
     * throws. Returns false when the token is null or when no user is loaded after authentication.
     */
    private class LoginTaskWithAccessToken extends AsyncTask<String, Void, Boolean> {

        OZRegisterActivity activity;
        String lastVisitedChannelId;

        public LoginTaskWithAccessToken(OZRegisterActivity activity) {
            this.activity  = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            OZUtils.disableUiInteraction(getWindow());
            showProgressDialog(getString(R.string.login_progress_text));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String accessToken = null;
            String userEmail = null;

            accessToken = params[0];
            userEmail = params[1];

            if (accessToken != null) {
                // The email is stored only when present, so a null email from the social provider
                // keeps the stored value.
                Prefs.get().setAccessToken(accessToken);
                if (userEmail != null) {
                    Prefs.get().setUserEmail(userEmail);
                }
                OZDataSingleton2.getInstance().setAccessToken(accessToken);
                OZAPI2.authenticateUser();
                // OZAPI2.authenticateUser() is expected to fill the singleton's user; a null user
                // here counts as a failed login.
                User user = OZDataSingleton2.getInstance().getUser();
                if (user == null) {
                    return false;
                }
                else if(user.getLastVisitedChannelId() != null && !user.getLastVisitedChannelId().isEmpty()){
                    // The last visited channel is kept only when it is non-empty, so an empty id
                    // falls through to the default in onPostExecute.
                    lastVisitedChannelId = user.getLastVisitedChannelId();
                }
                OZUtils.initialize();
            }

            return accessToken != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(isDestroyed()) {
                return;
            }

            OZUtils.enableUiInteraction(getWindow());
            dismissProgressDialog();

            if (success) {
                OZDataSingleton2.getInstance().setIsAnonymous(false);
                if(activity!=null){
                    // The user was non-null when doInBackground returned true, which is the only
                    // way to reach this branch.
                    String userId = OZDataSingleton2.getInstance().getUser().getId();
                    OZAnalytics.with(activity).log(new IdentifyEvent(userId));
                    OZApp.get().linkUserWithCrashlytics(userId);
                }

                try {
                    if(lastVisitedChannelId == null || lastVisitedChannelId.isEmpty()){
                        // Falls back to the first entry of the channel_list resource array. If
                        // that lookup throws (for example on an empty array), the error is printed
                        // and the id stays empty, so the activity finishes.
                        lastVisitedChannelId = getResources().getStringArray(R.array.channel_list)[0];
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(lastVisitedChannelId != null && !lastVisitedChannelId.isEmpty()){
                    // Runs on the thread pool executor, so it does not wait behind other tasks on
                    // AsyncTask's default serial executor.
                    new OZChannelDataTask(activity)
                            .executeOnExecutor
                                    (AsyncTask.THREAD_POOL_EXECUTOR, lastVisitedChannelId);
                }
                else {
                    finish();
                }
            } else {
                showErrorMessage(getString(R.string.error_while_registering));
            }
        }
    }

    /**
     * Picks the current channel with OZUtils.decideCurrentChannel from the logged-in user's
     * channels, then loads it with getChannelById. Returns true only when an id was chosen and the
     * fetch returned a channel.
     */
    private class OZChannelDataTask extends AsyncTask<String, Void, Boolean>
    {
        private OZRegisterActivity activity;
        private String channelId = null;
        private Channel channel;

        public OZChannelDataTask(OZRegisterActivity activity) {
            this.activity  = activity;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Reuses the shared dialog, so an already showing login dialog just changes its
            // message.
            showProgressDialog(getString(R.string.getting_channel));
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            User user = null;
            if(OZDataSingleton2.getInstance().getUser() != null) {
                user = OZDataSingleton2.getInstance().getUser();
            }
            // With no user loaded, a null channel list is passed and the choice is left to
            // decideCurrentChannel.
            channelId = OZUtils.decideCurrentChannel(user != null ? user.getChannels() : null, null, OZRegisterActivity.this);
            if(channelId == null || channelId.isEmpty()) {
                return false;
            }
            else {
                channel = OZAPI2.getChannelById(channelId);
                return channel != null;
            }
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            // The destroyed check covers only the success path; on failure the dialog is dismissed
            // and a toast is shown.
            if(success) {
                if(isDestroyed()) {
                    return;
                }

                OZUtils.enableUiInteraction(getWindow());
                dismissProgressDialog();
                // The channel is stored in the singleton before OZChannelActivity starts, and is
                // also passed in the intent.
                OZDataSingleton2.getInstance().setChannel(channel);
                startChannelActivity(channel);

                finish();
            }
            else {
                dismissProgressDialog();
                OZUtils.showCustomToast(activity, getResources().getString(R.string.login_failed), null, Gravity.BOTTOM, 0);
            }
        }
    }

    /**
     * Recomputes the register button state on every edit to either field.
     */
    private TextWatcher registerButtonEnabler = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable arg0){}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            updateRegisterButtonState();
        }
    };

    /**
     * Created lazily by showProgressDialog and shared by all three tasks, so each new message
     * replaces the one before.
     */
    private ProgressDialog pDialog;

    private void dismissProgressDialog()
    {
        // Does nothing when the dialog was never created or is already hidden.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private void initView()
    {
        EditText email = (OZEditText)findViewById(R.id.edittext_register_email);
        EditText password = (OZEditText)findViewById(R.id.edittext_register_password);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OZRegisterGlobalLayoutListener());
        email.addTextChangedListener(registerButtonEnabler);
        password.addTextChangedListener(registerButtonEnabler);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The hardware Enter key and the keyboard's Done action both submit; returning
                // false leaves the event to the default handling as well.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    register();
                }
                return false;
            }
        });

        // Selects the register button so that the typeface and click handler below apply to it.
        aQuery.id(R.id.btn_register);
        aQuery.typeface(fontSemiBoldCondensed);
        aQuery.clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                register();
            }
        });

        aQuery.id(R.id.btn_register_facebook);
        aQuery.typeface(fontSemiBoldCondensed);
        aQuery.clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OZNetworkMonitor.isConnected(OZRegisterActivity.this)) {
                    // Touches are blocked before the provider flow starts; they come back through
                    // onFailure, through startTokenLoginTask when offline, or when the token login
                    // task finishes.
                    OZUtils.disableUiInteraction(getWindow());
                    socialLoginHelper.startFacebookLogin(OZRegisterActivity.this);
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        aQuery.id(R.id.btn_register_google);
        aQuery.typeface(fontSemiBoldCondensed);
        aQuery.clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OZNetworkMonitor.isConnected(OZRegisterActivity.this)) {
                    OZUtils.disableUiInteraction(getWindow());
                    socialLoginHelper.startGoogleLogin(OZRegisterActivity.this);
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Input is trimmed before checking. The password must have at least 7 characters, so "abc1234"
     * passes and "abc123" shows the too-short message. Registration runs only when the device is
     * online.
     */
    private void register()
    {
        String email = aQuery.id(R.id.edittext_register_email).getText().toString().trim();
        String password = aQuery.id(R.id.edittext_register_password).getText().toString().trim();
        if (!OZUtils.isValidEmail(email)) {
            showErrorMessage(String.format(getString(R.string.registration_email_not_valid), email));
            return;
        }
        if(password.length() < 7) {
            showErrorMessage(getString(R.string.registration_password_too_short));
            return;
        }

        if(OZNetworkMonitor.isConnected(OZRegisterActivity.this)) {
            new RegisterTask().execute(email, password);
        }
        else {
            Toast.makeText(this, getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void showErrorMessage(String message)
    {
        // Shows the message and schedules it to hide after 5000 ms on the main thread.
        aQuery.id(R.id.registration_failed).text(message).visibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                aQuery.id(R.id.registration_failed).visibility(View.GONE);
            }
        }, 5000);
    }

    private void showProgressDialog(String message)
    {
        // The first call builds an indeterminate dialog that the user cannot cancel; later calls
        // only change the message and show it again.
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
        }
        pDialog.setMessage(message);
        pDialog.show();
    }

    private void startChannelActivity(Channel channel)
    {
        Intent intentChannelActivity = new Intent(OZRegisterActivity.this, OZChannelActivity.class);
        // The flags clear the whole task, so this screen and everything under it leave the back
        // stack when the channel opens.
        intentChannelActivity.putExtra("CHANNEL", (Parcelable) channel);
        intentChannelActivity.putExtra("EXTRAS_STARTED_FROM_LOGIN", true);
        intentChannelActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentChannelActivity);
        overridePendingTransition(R.anim.fadein_short, R.anim.fadeout_short);
    }

    private void startChannelOrPortalActivity()
    {
        // Uses the default execute with no arguments, because the task chooses the channel itself.
        new OZChannelDataTask(OZRegisterActivity.this)
                .execute();
    }

    private void storeDataSharedPreference(String accessToken, String email)
    {
        Prefs.get().setAccessToken(accessToken);
        Prefs.get().setUserEmail(email);
    }

    private void updateRegisterButtonState()
    {
        // The text is not trimmed here, so a field holding only spaces still enables the button;
        // register() trims and rejects it later.
        String email = aQuery.id(R.id.edittext_register_email).getText().toString();
        String password = aQuery.id(R.id.edittext_register_password).getText().toString();
        if(email.length() > 0 && password.length() > 0)
        {
            aQuery.id(R.id.btn_register).enabled(true);
        }
        else
        {
            aQuery.id(R.id.btn_register).enabled(false);
        }
    }

    private boolean validateRegistrationInformation(String email, String password)
    {
        return (OZInformationValidator.isEmailAddressValid(email) &&
                OZInformationValidator.isPasswordValid(password));
    }

    /**
     * Treats a height gap between the root view and the activity content above toolbarHeight + 100
     * px as an open keyboard. With a toolbar 150 px high the limit is 250 px: a gap of 800 hides
     * the header and toolbar and sets the form weight to 100, and a gap of 0 restores them with
     * weight 60.
     */
    private class OZRegisterGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
            if (heightDiff > toolbarHeight + 100) { // if more than 100 pixels, its probably a keyboard...
                aQuery.id(R.id.upper_box).visibility(View.GONE);
                aQuery.id(R.id.white_toolbar).visibility(View.GONE);

                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) registerContainer.getLayoutParams();
                linearLayoutParams.weight = 100;
                registerContainer.setLayoutParams(linearLayoutParams);
            }
            else {
                aQuery.id(R.id.upper_box).visibility(View.VISIBLE);
                aQuery.id(R.id.white_toolbar).visibility(View.VISIBLE);

                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) registerContainer.getLayoutParams();
                linearLayoutParams.weight = 60;
                registerContainer.setLayoutParams(linearLayoutParams);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded so the social sign-in flows started from this screen can
        // complete.
        socialLoginHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.register);

        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold_condensed));

        Toolbar toolbar = (Toolbar) findViewById(R.id.white_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up button shows a close icon; onOptionsItemSelected handles it as back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_topbar_close);

        OZUtils.setNavigationBarColor(this, getResources().getColor(R.color.login_background_color));
        OZUtils.setActionBarColor(getResources().getColor(R.color.login_background_color), this);

        aQuery = new AQuery(this);

        activityRootView = findViewById(R.id.activityRoot);
        registerContainer = (LinearLayout) findViewById(R.id.layout_register_edittext_box);
        // The declared layout height is used because measured sizes are not known yet in onCreate.
        toolbarHeight = toolbar.getLayoutParams().height;

        initView();
        // Sets the starting state, which is disabled while both fields are empty.
        updateRegisterButtonState();

        socialLoginHelper = new SocialLoginHelper(this, this);
    }

    @Override
    protected void onDestroy()
    {
        // The dialog is dismissed before the activity window goes away, so no dialog window is
        // left attached to it.
        dismissProgressDialog();
        super.onDestroy();
        socialLoginHelper.onDestroy();
    }

    @Override
    public void onFailure() {
        // Turns touches back on after they were blocked when a social button was tapped.
        OZUtils.enableUiInteraction(getWindow());
        Toast.makeText(this, R.string.error_occurred_try_later, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onForgotPassword(boolean willClick) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before leaving, so it does not stay open over the
                // previous screen.
                OZUtils.hideKeyboard(this);
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a screen event each time the screen becomes visible, including on return from
        // another screen.
        OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.REGISTER));
    }

    @Override
    public void onSuccess(String accessToken, String email, String id) {
        // The provider's token and email go straight to token login.
        startTokenLoginTask(accessToken, email);
    }

    public void startTokenLoginTask(String accessToken, String email)
    {
        // When offline, touches are turned back on here because the social button tap blocked them
        // and no task will run to restore them.
        if(OZNetworkMonitor.isConnected(this)) {
            new LoginTaskWithAccessToken(this)
                    .execute(accessToken, email);
        }
        else {
            OZUtils.enableUiInteraction(getWindow());
            Toast.makeText(this, getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }
}
