/*
 * Collects a username, email, gender and birthday to finish a sign-up, checks them, and registers
 * the account. onCreate reads the profile map, token and sign-up mode from the intent, and
 * initView then fills the form. Each edit, date pick, gender pick or focus loss calls
 * updateContinueButtonState, which checks the username locally and then runs OZUserDataTask to ask
 * the server whether the username or email is taken and to decide the continue button's state.
 * Pressing continue locks the window and shows the agreement popup; confirming posts
 * OZRegisterEvent, whose handler stamps termsAgreedAt and starts the password or Facebook
 * registration task. Both tasks share userProfile and errorMessage with the activity, and on
 * success they open the main screen and finish.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.OZResponseData;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZRegisterEvent;
import com.oz.mobile.task.OZCollectListTask;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZEditText;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZAboutActivity extends OZBaseActivity implements View.OnTouchListener {

    private static final String TAG = OZAboutActivity.class.getSimpleName();

    /**
     * Created in onCreate before initView runs, because initView and every validation step look
     * views up through it.
     */
    com.androidquery.AQuery aQuery;
    private Typeface fontRegular;
    private Typeface fontSemiBoldCondensed;
    /**
     * Holds the chosen birthday; the date picker opens on its current value, which is today until
     * a date has been set.
     */
    private Calendar myCalendar = Calendar.getInstance();
    /**
     * Replaced in onCreate by the intent's profile map, then updated with gender, birthday,
     * username and email; the registration tasks send its entries to the server.
     */
    private HashMap<String, String> userProfile = new HashMap<>();
    private PopupWindow popupWindow;
    /**
     * Selects RegisterFacebookTask over RegisterTask in register, and decides whether initView
     * pre-fills the birthday from the profile.
     */
    private boolean facebookSignUp = true;
    private String facebookToken;
    /**
     * Written by a background task when the server rejects registration, and read in onPostExecute
     * for the failure toast.
     */
    private String errorMessage;
    private TextView instructionsTextView;
    private String instructions;
    /**
     * Set when the profile has no recognised gender; while it is set, picking a gender in the
     * spinner triggers revalidation.
     */
    private boolean update = false;
    /**
     * Starts false so that the first email text change after construction does not trigger
     * validation.
     */
    private boolean updateUsername = false;
    /**
     * Stays null until the agreement is confirmed; both registration tasks refuse to contact the
     * server while it is null.
     */
    private String termsAgreedAt;
    private OZAlertPopupWindow userAgreementPopupWindow;
    private TextView birthday;
    private OZEditText username;
    private OZEditText email;

    /**
     * Revalidates on email edits, except for the first change, which updateUsername skips.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // In initView that first skipped change is the setText from the profile email when one
            // is present; if none is present, the user's first keystroke is skipped instead.
            if (start >= 0) {
                if (updateUsername) {
                    updateContinueButtonState();
                }
            }

            updateUsername = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Revalidates the whole form on every username edit.
     */
    private TextWatcher usernameTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (start >= 0) {
                updateContinueButtonState();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Receives the picked date with a zero-based month, stores it through updateBirthdate and
     * revalidates.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            updateBirthdate(year, monthOfYear, dayOfMonth);
            updateContinueButtonState();
        }
    };

    /**
     * Builds the agreement text with two clickable spans over fixed character ranges of the string
     * resource; the second span runs to the end of the string, so the resource text must keep
     * those offsets.
     */
    private SpannableString getUserAgreementText() {
        String userAgreementString = getResources().getString(R.string.user_agreement_text);
        SpannableString userAgreementSpannableString = new SpannableString(userAgreementString);

        userAgreementSpannableString.setSpan(new OZClickableSpan(OZAboutActivity.this, "https://www.sample.example/terms"), 44, 61, 0);
        userAgreementSpannableString.setSpan(new OZClickableSpan(OZAboutActivity.this, "https://www.sample.example/privacy"), 65, userAgreementSpannableString.length(), 0);

        return userAgreementSpannableString;
    }

    /**
     * Hides the keyboard only when a view has focus, because the window token is taken from that
     * view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * The spinner positions are shifted by one relative to the gender array: setSelection adds
     * one, and the listener subtracts one. For example, "male" selects position 2, and picking
     * position 2 maps back to case 1, which stores "male".
     */
    private void initGenderSpinner() {
        final Spinner spinner = (Spinner) findViewById(R.id.about_gender);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.gender_spinner_strings, R.layout.spinner_gender_items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        NothingSelectedSpinnerAdapter nothingSelectedAdapter =
                new NothingSelectedSpinnerAdapter(
                        adapter,
                        R.layout.contact_spinner_row_nothing_selected,
                        this);
        spinner.setAdapter(nothingSelectedAdapter);

        // A missing or unrecognised gender is replaced by the sentinel "invalid gender", which
        // OZUserDataTask treats as incomplete, so the continue button stays disabled until a real
        // gender is picked.
        if (userProfile.get("gender") != null) {
            String gender = userProfile.get("gender");

            switch (gender) {
                case "male":
                    spinner.setSelection(1 + 1);
                    break;
                case "female":
                    spinner.setSelection(0 + 1);
                    break;
                case "other":
                    spinner.setSelection(2 + 1);
                    break;
                default:
                    userProfile.put("gender", "invalid gender");
                    update = true;
                    break;
            }
        } else {
            userProfile.put("gender", "invalid gender");
            update = true;
        }
        // Position 0 becomes -1 after the shift, matches no case and leaves the stored gender
        // unchanged.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every branch stores the gender but revalidates only while update is set; when
                // the profile held a recognised gender, picks are stored silently.
                switch (position - 1) {
                    case 0:
                        userProfile.put("gender", "female");
                        if (update) {
                            updateContinueButtonState();
                            update = true;
                        }
                        break;
                    case 1:
                        userProfile.put("gender", "male");
                        if (update) {
                            updateContinueButtonState();
                            update = true;
                        }
                        break;
                    case 2:
                        userProfile.put("gender", "other");
                        if (update) {
                            updateContinueButtonState();
                            update = true;
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Finds the form fields and attaches their listeners, pre-fills data from the profile, sets
     * fonts, builds the gender spinner and wires the continue button, which starts disabled.
     */
    private void initView() {
        birthday = findViewById(R.id.about_birthday);
        username = findViewById(R.id.about_user_name);
        username.addTextChangedListener(usernameTextWatcher);
        email = findViewById(R.id.about_email);
        email.addTextChangedListener(emailTextWatcher);
        // Tapping the birthday opens a date picker seeded from myCalendar and sets the text colour
        // to black.
        aQuery.id(R.id.about_birthday).typeface(fontRegular).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthday.setTextColor(getResources().getColor(R.color.black));
                DatePickerDialog dialog = new DatePickerDialog(
                        OZAboutActivity.this,
                        date,
                        // when dialog box is called, it has default date.
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                );
                // Limits the date picker to today or earlier, so no future birthday can be chosen.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
            }
        });

        if (facebookSignUp) {
            initViewWithFacebookInfo();
        }

        // Pre-fills the email only when the profile entry is not empty and not the literal text
        // "null".
        if (userProfile.get("email") != null && !userProfile.get("email").equals("") && !userProfile.get("email").equals("null")) {
            email.setText(userProfile.get("email"));
        }
        setFont();
        initGenderSpinner();
        username.setOnFocusChangeListener(new OZOnFocusListener());
        email.setOnFocusChangeListener(new OZOnFocusListener());

        // The continue button is disabled here; only OZUserDataTask can enable it after all checks
        // pass.
        aQuery.id(R.id.btn_continue).enabled(false);
        aQuery.id(R.id.btn_continue).typeface(fontSemiBoldCondensed).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prevent interaction during the registering process.
                OZUtils.disableUiInteraction(getWindow());
                // The UI stays locked until registration fails, the network check fails, or the
                // activity finishes on success.
                showUserAgreementPopup();
            }
        });
    }

    /**
     * Expects the profile birthday as a 10-character month, day, year string with one separator
     * between the parts. For example, "07/14/1990" gives month 6 (zero-based for Calendar), day 14
     * and year 1990.
     */
    private void initViewWithFacebookInfo() {
        String birthday = userProfile.get("birthday");
        if (!birthday.equals("") && !birthday.equals("null")) {
            // The subtraction converts the 1-based month in the text to the zero-based month that
            // Calendar uses.
            int month = Integer.parseInt(birthday.substring(0, 2)) - 1;
            int day = Integer.parseInt(birthday.substring(3, 5));
            int year = Integer.parseInt(birthday.substring(6, 10));
            updateBirthdate(year, month, day);
            updateContinueButtonState();
        }
    }

    private void setFont() {
        aQuery.id(R.id.about_gender).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.username_information).typeface(fontRegular);
        aQuery.id(R.id.about_user_name).typeface(fontRegular);
        aQuery.id(R.id.title_gender).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.title_username).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.title_email).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.about_email).typeface(fontRegular);
        aQuery.id(R.id.title_birthday).typeface(fontSemiBoldCondensed);
    }

    private void showErrorMessage(String message) {
        // The message hides itself after 5000 ms through a Handler on the calling thread's looper,
        // which is the main thread when called from onPostExecute.
        instructionsTextView.setVisibility(View.VISIBLE);
        instructionsTextView.setText(message);
        // remove the error message after 5 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                instructionsTextView.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * A new popup is built on each continue press; its confirm listener starts registration
     * through the event bus.
     */
    private void showUserAgreementPopup() {
        userAgreementPopupWindow = new OZAlertPopupWindow(getLayoutInflater(), this);
        userAgreementPopupWindow.setIcon(getResources().getDrawable(R.drawable.oz_logo));
        userAgreementPopupWindow.setTextContent(getString(R.string.user_agreement_title), getUserAgreementText());
        userAgreementPopupWindow.setButtonLabel(getString(R.string.user_agreement_btn));
        userAgreementPopupWindow.setButtonBackgroundColor(getResources().getColor(R.color.application_navigation_color));
        userAgreementPopupWindow.setButtonTextColor(getResources().getColor(R.color.white));
        userAgreementPopupWindow.setOnClickListener(new OZAboutActivity.OZUserAgreementClickListener());
        userAgreementPopupWindow.showAtLocation(Gravity.CENTER, 0, 0);
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, OZLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    /**
     * The clear-task and new-task flags make the main screen the only one on the back stack.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, OZMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Shows the date as dd-MM-yyyy, always 10 characters, and stores it in ISO form in the profile
     * for registration. OZUserDataTask relies on that length to tell a chosen date from an empty
     * field.
     */
    private void updateBirthdate(int year, int month, int day) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, month);
        myCalendar.set(Calendar.DAY_OF_MONTH, day);
        // Date format
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        birthday.setText(sdf.format(myCalendar.getTime()));
        userProfile.put("birthday", OZUtils.dateToISO(myCalendar.getTime()));
    }

    /**
     * Runs the cheap username checks on the main thread. If they pass, OZUserDataTask does the
     * server checks and makes the final enable decision; if they fail, the message is shown
     * without the 5-second timeout and the button is disabled.
     */
    private void updateContinueButtonState() {
        boolean isEnabled = true;

        // The username must be 1 to 30 letters or digits. For example, "ab_c" fails the pattern,
        // and a 31-character name fails the length check.
        String usernameStr = aQuery.id(R.id.about_user_name).getText().toString();

        if (usernameStr.isEmpty()) {
            instructions = getString(R.string.about_username_too_short);
            isEnabled = false;
        } else if (usernameStr.length() > 30) {
            instructions = getString(R.string.about_username_too_long);
            isEnabled = false;
        } else {
            // Only enable alphanumeric characters.
            if (!Pattern.matches("^[A-Za-z0-9]+$", usernameStr)) {
                aQuery.id(R.id.instructions).text(getString(R.string.about_username_invalid));
                isEnabled = false;
                instructions = getString(R.string.about_username_invalid);
            }
        }
        // The button is not enabled here even when the checks pass, because the result depends on
        // the server lookups.
        if (isEnabled) {
            new OZUserDataTask().execute();
        } else {
            instructionsTextView.setVisibility(View.VISIBLE);
            instructionsTextView.setText(instructions);
            aQuery.id(R.id.btn_continue).enabled(false);
        }
    }

    /**
     * Back first closes popupWindow if it is showing; otherwise it does the default back action.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * instructionsTextView and aQuery must be assigned before initView, because pre-filling a
     * birthday already calls updateContinueButtonState, which uses both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_yourself);

        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
        fontSemiBoldCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold_condensed));

        // Retrieve extras.
        userProfile = (HashMap<String, String>) getIntent().getSerializableExtra("USER_PROFILE");
        // Required by the Facebook path, where RegisterFacebookTask skips the server call while it
        // is null.
        facebookToken = getIntent().getStringExtra("FACEBOOK_TOKEN");
        // Facebook sign-up is assumed when the intent does not carry this extra.
        facebookSignUp = getIntent().getBooleanExtra("FACEBOOK_SIGN_UP", true);

        // Setup touch listeners.
        View activityRootView = findViewById(R.id.activity_root);
        activityRootView.setOnTouchListener(this);

        // Setup the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.white_toolbar);
        toolbar.setTitle("");

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(fontSemiBoldCondensed);
        toolbarTitle.setText(getString(R.string.about_yourself_header));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.topbar_back);

        instructionsTextView = (TextView) findViewById(R.id.instructions);

        aQuery = new com.androidquery.AQuery(this);

        initView();

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Runs on the main thread when the agreement is confirmed; the agreement time is recorded
     * before register, so the tasks see a non-null termsAgreedAt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZRegisterEvent event) {
        termsAgreedAt = OZUtils.dateToISO(new Date());
        register();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false leaves the touch unconsumed, so other views still receive it after the
     * keyboard is hidden.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        hideSoftKeyboard(this);
        return false;
    }

    /**
     * The password path passes the profile's email and password as task parameters; the Facebook
     * path reads its data from the activity's fields.
     */
    public void register() {
        // Without a connection, a toast is shown and the UI is enabled again.
        if (OZNetworkMonitor.isConnected(getApplicationContext())) {
            if (facebookSignUp) {
                new RegisterFacebookTask().execute();
            } else {
                new RegisterTask().execute(userProfile.get("email"), userProfile.get("password"));
            }
        } else {
            OZUtils.enableUiInteraction(getWindow());
            Toast.makeText(getApplicationContext(), getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Registers first, then signs in with the same credentials, and reports one of three integer
     * results to onPostExecute.
     */
    private class RegisterTask extends AsyncTask<String, Void, Integer> {
        private int REGISTER_TASK_SUCCESS = 0;
        private int REGISTER_TASK_REGISTRATION_FAILED = -1;
        private int REGISTER_TASK_AUTHENTICATION_FAILED = -2;
        private ProgressDialog dialog;

        /**
         * Authenticate the user.
         *
         * @param email:    email of the user.
         * @param password: password of the user.
         * @return true if user has correctly being authenticated.
         */
        private boolean authenticateUser(String email, String password) {
            // On success, the token is saved to preferences and the shared singleton before the
            // user is loaded and OZUtils.initialize runs.
            String token = OZAPI2.createAccessToken(email, password);
            if (token != null) {
                // Store data in SharedPreference.
                storeDataSharedPreference(token, email);
                OZDataSingleton2.getInstance().setAccessToken(token);
                OZAPI2.authenticateUser();
                OZUtils.initialize();

                return true;
            } else {
                return false;
            }
        }

        /**
         * Clears the shared singleton's data before the request, so no earlier session's data
         * remains when the new account signs in.
         */
        private boolean registerUser() {
            if (termsAgreedAt != null) {
                OZDataSingleton2.getInstance().clearData();
                // As OZRegisterActivity registers: the account is created when the answer is 201;
                // otherwise the server's message is kept for the failure toast.
                OZResponseData responseData = OZAPI2.registerUser(userProfile.get("email"), userProfile.get("password"), termsAgreedAt);
                if (responseData != null && responseData.getStatus().getCode() == 201) {
                    return true;
                }
                errorMessage = responseData != null ? responseData.getErrorMessage() : null;
            }
            return false;
        }

        private void storeDataSharedPreference(String accessToken, String email) {
            Prefs.get().setAccessToken(accessToken);
            Prefs.get().setUserEmail(email);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(OZAboutActivity.this, "",
                    getString(R.string.register_progress_text), true, false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Starts as registration failure, so any path that does not reach sign-in reports that
            // case.
            int result = REGISTER_TASK_REGISTRATION_FAILED;

            String email = params[0];
            String password = params[1];

            // Sign-in is attempted only after registration succeeds, which is why authentication
            // failure is a separate result.
            if (registerUser()) {
                if (authenticateUser(email, password)) {
                    result = REGISTER_TASK_SUCCESS;
                } else {
                    result = REGISTER_TASK_AUTHENTICATION_FAILED;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (dialog != null) {
                dialog.dismiss();
            }

            // The UI is re-enabled only on failure; on success the activity finishes, so the
            // window lock does not matter.
            if (integer == REGISTER_TASK_SUCCESS) {
                // Records that the agreement was accepted, then starts the main screen and runs
                // OZCollectListTask on the thread pool before finishing.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("user_agreement", true).apply();
                startMainActivity();
                new OZCollectListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                finish();
            } else if (integer == REGISTER_TASK_AUTHENTICATION_FAILED) {
                OZUtils.enableUiInteraction(getWindow());
                Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_LONG).show();
            } else {
                OZUtils.enableUiInteraction(getWindow());
                Toast.makeText(getApplicationContext(), getString(R.string.registration_failed) + " - " + errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers through the Facebook token, exchanges the profile id and token for an access
     * token, and reports success or failure as a Boolean.
     */
    private class RegisterFacebookTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog;

        /**
         * Register the facebook user.
         *
         * @param facebookToken: Facebook token used to register the user.
         * @return success if user has correctly been registered.
         */
        private boolean registerFacebookUser(String facebookToken) {
            boolean success = false;

            // Sends the profile fields that OZUserDataTask and the pickers filled in. Both 200 and
            // 201 count as success; any other status keeps its message for the failure toast.
            if (termsAgreedAt != null && facebookToken != null) {
                OZResponseData responseData = OZAPI2.registerFacebookUser(userProfile.get("email"),
                        userProfile.get("first_name"), userProfile.get("last_name"), userProfile.get("username"), userProfile.get("gender"),
                        userProfile.get("birthday"), termsAgreedAt, facebookToken, userProfile.get("id"));
                if (responseData != null) {
                    if (responseData.getStatus().getCode() == 200 || responseData.getStatus().getCode() == 201) {
                        success = true;
                    } else {
                        errorMessage = responseData.getStatus().getMessage();
                    }
                }
            }

            return success;
        }

        private void storeDataSharedPreference(String accessToken, String email) {
            Prefs.get().setAccessToken(accessToken);
            Prefs.get().setUserEmail(email);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(OZAboutActivity.this, "",
                    getString(R.string.register_progress_text), true, false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;

            if (registerFacebookUser(facebookToken)) {
                // The email saved to preferences comes from the user that authenticateUser loads
                // into the singleton, not from the form.
                String accessToken = OZAPI2.authenticateFacebookToken(userProfile.get("id"), facebookToken);
                if (accessToken != null) {
                    OZDataSingleton2.getInstance().setAccessToken(accessToken);
                    // Load the user data (e.g. email address).
                    OZAPI2.authenticateUser();
                    // Store data in SharedPreference.
                    storeDataSharedPreference(accessToken, OZDataSingleton2.getInstance().getUser().getEmail());
                    OZUtils.initialize();
                    result = true;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (success) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("user_agreement", true).apply();
                startMainActivity();
                new OZCollectListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                finish();
            } else {
                OZUtils.enableUiInteraction(getWindow());
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Closes the popup and posts OZRegisterEvent, which onEvent handles by starting registration.
     */
    private class OZUserAgreementClickListener implements OZAlertPopupWindow.OnClickListener {

        @Override
        public void onConfirmClicked() {
            userAgreementPopupWindow.dismiss();
            OZApp.get().getEventBus().post(new OZRegisterEvent());
        }
    }

    /**
     * Checks on the server whether the username or email is taken, then applies the remaining form
     * rules and enables or disables continue.
     */
    private class OZUserDataTask extends AsyncTask<String, Void, String> {
        private String usernameText;
        private String emailText;

        /**
         * Reads the field texts here on the main thread, so doInBackground works only with copied
         * strings.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            usernameText = aQuery.id(R.id.about_user_name).getText().toString();
            emailText = aQuery.id(R.id.about_email).getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {
            String username = usernameText;
            String email = emailText;

            // The username lookup runs first, so a taken username is reported without checking the
            // email.
            if (!username.isEmpty()) {
                if (OZAPI2.getUserWithUsername(username) != null) {
                    return "username_exists";
                }
            }

            if (!email.isEmpty()) {
                if (OZAPI2.getUserWithEmail(email) != null) {
                    return "email_exists";
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean isEnabled = true;

            String usernameStr = aQuery.id(R.id.about_user_name).getText().toString();
            String birthdayStr = aQuery.id(R.id.about_birthday).getText().toString();
            String emailStr = aQuery.id(R.id.about_email).getText().toString();

            // Checks are ordered: taken username, empty email, malformed email, taken email, then
            // a missing birthday or gender. Only the first failing check sets the message.
            if (result.equals("username_exists")) {
                instructions = getString(R.string.about_username_exists);
                isEnabled = false;
            } else if (emailStr.isEmpty()) {
                instructions = getString(R.string.about_email_empty);
                isEnabled = false;
            } else if (!OZUtils.isValidEmail(emailStr)) {
                instructions = getString(R.string.about_email_invalid);
                isEnabled = false;
            } else if (result.equals("email_exists")) {
                instructions = getString(R.string.about_email_exists);
                isEnabled = false;
            } else if (birthdayStr.length() != 10 || userProfile.get("gender").equals("invalid gender")) {
                instructions = "";
                isEnabled = false;
            }

            // The checked username and email are written into userProfile only here, which is
            // where the registration tasks read them.
            if (isEnabled) {
                userProfile.put("username", usernameStr);
                userProfile.put("email", emailStr);
                instructionsTextView.setVisibility(View.GONE);
                aQuery.id(R.id.btn_continue).enabled(true);
            } else {
                if (instructions.length() > 0) {
                    showErrorMessage(instructions);
                } else {
                    instructionsTextView.setVisibility(View.GONE);
                }
                aQuery.id(R.id.btn_continue).enabled(false);
            }
        }
    }

    /**
     * Revalidates the form when the username or email field loses focus.
     */
    private class OZOnFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                updateContinueButtonState();
            }
        }
    }
}
