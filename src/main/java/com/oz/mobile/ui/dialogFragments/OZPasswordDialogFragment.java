/*
 * Asks for the current password and a new one, then on Submit sends both through
 * OZAPI2.changePassword on an AsyncTask. onCreate finds the user settings fragment by tag and
 * loads both result messages from resources. The task's result then picks which message that
 * fragment shows as a toast. onStart logs the change-password screen event.
 */
package com.oz.mobile.ui.dialogFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.oz.api.OZAPI2;
import com.oz.eon.R;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.ui.OZUserSettingsFragment;

public class OZPasswordDialogFragment extends DialogFragment {

    /**
     * Filled in onCreate, because reading resources needs the fragment to be attached.
     */
    private String PASSWORD_SUCCESS;
    private String PASSWORD_FAILED;

    private Context context;
    private OZUserSettingsFragment userSettingsFragment;

    /**
     * The current password goes first and the new one second. doInBackground reads them back in
     * that order, as params[0] and params[1].
     */
    private void changePassword(String currentPassword, String newPassword) {
        new OZChangePasswordTask().execute(currentPassword, newPassword);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        userSettingsFragment = (OZUserSettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OZUserSettingsFragment");
        PASSWORD_SUCCESS = getResources().getString(R.string.settings_update_password_success);
        PASSWORD_FAILED = getResources().getString(R.string.settings_update_password_failed);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The inflated view is kept so the Submit handler can find both password fields when it is
        // clicked.
        View changePasswordView = getActivity().getLayoutInflater().inflate(R.layout.change_password_dialog, null);

        builder.setMessage(R.string.settings_change_password_text);

        String submit = getResources().getString(R.string.profile_button_submit);
        String cancel = getResources().getString(R.string.popup_cancel_button);

        builder.setView(changePasswordView)
                .setPositiveButton(submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read at click time, so the text is whatever was typed.
                        // Empty fields are sent as empty strings.
                        EditText oldPasswordField = (EditText) changePasswordView.findViewById(R.id.current_password_field);
                        EditText newPasswordField = (EditText) changePasswordView.findViewById(R.id.new_password_field);

                        String oldPassword = oldPasswordField.getText().toString();
                        String newPassword = newPasswordField.getText().toString();

                        changePassword(oldPassword, newPassword);
                    }
                });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().cancel();
            }
        });

        return builder.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on each onStart, so the event repeats whenever the dialog becomes visible again.
        OZAnalytics.with(context).log(new ScreenEvent(ScreenEvent.ScreenType.CHANGE_PASSWORD));
    }

    private class OZChangePasswordTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread. Its Boolean result is handed to onPostExecute on the UI
            // thread.
            return OZAPI2.changePassword(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Whichever way the call goes, the settings fragment shows the outcome as a toast
            // using the strings loaded in onCreate.
            if (success) {
                userSettingsFragment.showToastForFragments(PASSWORD_SUCCESS);
            } else {
                userSettingsFragment.showToastForFragments(PASSWORD_FAILED);
            }
        }
    }
}
