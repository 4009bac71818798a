/*
 * Lets the user ask for a password reset mail for an address typed into the form. Tapping reset
 * validates the address, disables the button and hands the address to SocialLoginHelper. The
 * helper answers through onForgotPassword: on success it shows a confirmation popup whose button
 * goes back to the previous screen; on failure it shows a toast and re-enables the button. An
 * invalid address shows an inline error that hides itself after five seconds. The "no account"
 * link opens the no-account screen and leaves this one.
 */
package com.oz.mobile.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;

import com.oz.eon.R;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.util.OZInformationValidator;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.SocialLoginHelper;

/**
 * Of the listener methods, only onForgotPassword does any work; onSuccess and onFailure are empty.
 */
public class OZForgotPasswordActivity extends OZBaseActivity implements SocialLoginHelper.LoginListener {

    @SuppressWarnings("unused")
	private static final String TAG = OZForgotPasswordActivity.class.getSimpleName();

    /**
     * Kept in a field so the confirm listener can dismiss the same popup.
     */
    private OZAlertPopupWindow emailSentPopupWindow;

    private AQuery aQuery;

    /**
     * Created in onCreate and shut down in onDestroy.
     */
    private SocialLoginHelper socialLoginHelper;

    private Typeface fontRegular;

    private Typeface fontRegularCondensed;

    private Typeface fontSemiBoldCondensed;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        aQuery = new AQuery(this);

        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold_condensed));

        // set toolbar title text
        Toolbar toolbar = findViewById(R.id.forgot_toolbar);
        // Clears both the toolbar title and its custom title view. setSupportActionBar must run
        // before getSupportActionBar, which is used just below.
        toolbar.setTitle("");
        TextView tv = toolbar.findViewById(R.id.toolbar_title);
        tv.setText("");
        setSupportActionBar(toolbar);

        // add back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_topbar_back);

        OZUtils.setNavigationBarColor(this, getResources().getColor(R.color.application_navigation_color));
        OZUtils.setActionBarColor(getResources().getColor(R.color.application_navigation_color), this);
        socialLoginHelper = new SocialLoginHelper(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socialLoginHelper.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        aQuery.id(R.id.reset_psw_instructions).typeface(fontRegularCondensed);
        aQuery.id(R.id.reset_text_p1).typeface(fontRegularCondensed);
        aQuery.id(R.id.reset_text_p2).typeface(fontRegularCondensed);
        aQuery.id(R.id.invalid_email).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.no_account).typeface(fontRegular);
        // The listener disables the link on the first tap.
        aQuery.id(R.id.no_account).clicked(new OZNoAccountOnClickListener());
        aQuery.id(R.id.btn_reset_psw)
                .typeface(fontSemiBoldCondensed)
                .clicked(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        String emailAddress = aQuery.id(R.id.edittext_forgot_pwd_email).getText().toString();
                        if (OZInformationValidator.isEmailAddressValid(emailAddress)) {
                            // The button stays disabled until the helper reports back, so repeated
                            // taps do not send duplicate requests.
                            aQuery.id(R.id.btn_reset_psw).enabled(false);
                            socialLoginHelper.sendForgotPassword( emailAddress);

                        } else {
                            showErrorMessage(getString(R.string.about_email_invalid));
                            // An invalid address leaves the button usable so the user can correct
                            // it and try again.
                            aQuery.id(R.id.btn_reset_psw).enabled(true);
                        }
                    }
                });
    }

    private class OZNoAccountOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // avoid pressing again
            v.setEnabled(false);
            loadNoAccountActivity();
        }
    }

    private void loadNoAccountActivity()
    {
        // Starts the no-account screen, leaves this one, then applies the slide-in for the new
        // screen.
        startActivity(new Intent(this, OZNoAccountActivity.class));
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }

    private void showErrorMessage( final String errMsgText)
    {
        aQuery.id(R.id.invalid_email).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.invalid_email).text(errMsgText).visibility(View.VISIBLE);
        // Hides the error 5000 ms later. Each error posts its own hide, so a second error shown 3
        // s after the first disappears after only 2 s.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                aQuery.id(R.id.invalid_email).visibility(View.GONE);
            }
        }, 5000);
    }

    @SuppressWarnings("deprecation")
    public void showEmailSentPopUp()
    {
        // A new popup is built on every call and replaces the one in the field.
        emailSentPopupWindow = new OZAlertPopupWindow(getLayoutInflater(), this);

        emailSentPopupWindow.setIcon(getResources().getDrawable(R.drawable.email_sent));
        emailSentPopupWindow.setTextContent(getString(R.string.email_sent_title), getString(R.string.email_sent_text ));
        emailSentPopupWindow.setButtonTextColor(getResources().getColor(R.color.email_sent));
        emailSentPopupWindow.setOnClickListener(new OZEmailSentClickListener());

        // Centred, with no offset.
        emailSentPopupWindow.showAtLocation(Gravity.CENTER, 0, 0);
    }

    private class OZEmailSentClickListener implements OZAlertPopupWindow.OnClickListener
    {
        @Override
        public void onConfirmClicked()
        {
            // Dismisses the popup, then goes back to the previous screen.
            emailSentPopupWindow.dismiss();
            onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                // Leaves the screen, then closes the keyboard left open by the email field.
                super.onBackPressed();
                OZUtils.hideKeyboard(this);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSuccess(String fullName, String authToken, String authenticationProvider) {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onForgotPassword(boolean isSubmittedSuccesfully) {
       // Only a sent reset keeps the button off; after a failed one the address can be corrected and sent.
       aQuery.id(R.id.btn_reset_psw).enabled(!isSubmittedSuccesfully);
       
       if( isSubmittedSuccesfully) {
           // hide keyboard
           OZUtils.hideKeyboard(this);
        // display email sent popup
           showEmailSentPopUp();
       } else {
           displayMessage(getString( R.string.forgot_password_error_message));
       }
    }
    
    /**
     * Posts the toast to the UI thread, so it works even when the helper calls back from another
     * thread.
     */
    private void displayMessage(final String text) {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    	
    }
}
