/*
 * Lets the user edit one profile field (first name, last name or email) in a single text box that
 * is prefilled from the fragment arguments. The "type" argument picks the field. On Submit, the
 * typed text is shown at once in the user settings fragment, found by tag, and an AsyncTask sends
 * it through OZAPI2. On success the task reloads the user from OZDataSingleton2, posts
 * OZUserUpdatedEvent on the app event bus and shows the value the server stored. On failure it
 * shows a toast through the settings fragment. onStart logs a screen event, but only for the two
 * name types.
 */
package com.oz.mobile.ui.dialogFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.event.OZUserUpdatedEvent;
import com.oz.mobile.ui.OZUserSettingsFragment;

public class OZNameDialogFragment extends DialogFragment {

    public static final String TAG = OZNameDialogFragment.class.getSimpleName();

    private Context context;

    private int messageResId;
    private String type;
    private String value;

    private User user;

    private OZUserSettingsFragment userSettingsFragment;

    /**
     * The match ignores case. Email and any other type map to no screen, so nothing is logged for
     * them.
     */
    private void logScreenDialog() {
        ScreenEvent.ScreenType screen = null;
        if ("first_name".equalsIgnoreCase(type)) {
            screen = ScreenEvent.ScreenType.CHANGE_FIRST_NAME;
        } else if ("last_name".equalsIgnoreCase(type)) {
            screen = ScreenEvent.ScreenType.CHANGE_LAST_NAME;
        }
        if (screen != null) {
            OZAnalytics.with(context).log(new ScreenEvent(screen));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Every Submit handler and task callback calls into this fragment, which is found by the
        // tag "OZUserSettingsFragment".
        userSettingsFragment = (OZUserSettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OZUserSettingsFragment");
        // These defaults apply when there are no arguments. An empty type makes Submit change
        // nothing, and -1 stands in for a missing message resource.
        type = "";
        messageResId = -1;
        value = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("OZNameDialogFragment:type", "");
            messageResId = bundle.getInt("OZNameDialogFragment:messageResId", -1);
            value = bundle.getString("OZNameDialogFragment:value", "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageResId);

        String submit = getResources().getString(R.string.profile_button_submit);
        String cancel = getResources().getString(R.string.popup_cancel_button);

        final EditText input = new EditText(context);
        // Insets the edit box 70 on the left and 30 on the right, with no top or bottom spacing.
        builder.setView(input, 70, 0, 30, 0);
        input.setText(value);
        // "email" gives TYPE_CLASS_TEXT with the email address variation. Every other type,
        // including first_name, gets the person name variation.
        input.setInputType(InputType.TYPE_CLASS_TEXT | ("email".equals(type) ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_TEXT_VARIATION_PERSON_NAME));
        // Puts the cursor after the prefilled text so the user can keep typing at the end.
        input.setSelection(input.length());

        builder.setPositiveButton(submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen shows the typed text before the server replies. The task's
                // success path then replaces it with the stored value. A type matching none of the
                // three strings saves nothing, but the button still closes the dialog.
                String text = String.valueOf(input.getText());
                if (type.equals("first_name")) {
                    saveFirstName(text);
                    userSettingsFragment.updateFirstName(text);
                } else if (type.equals("last_name")) {
                    saveLastName(text);
                    userSettingsFragment.updateLastName(text);
                } else if (type.equals("email")) {
                    saveEmail(text);
                    userSettingsFragment.updateEmail(text);
                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().cancel();
            }
        });

        // Create the AlertDialog object and return it
        return builder.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each onStart, so the event is logged again whenever the dialog becomes visible.
        logScreenDialog();
    }

    private void saveFirstName(String newFirstName) {
        new OZUpdateFirstNameTask().execute(newFirstName);
    }

    private void saveLastName(String newLastName) {
        new OZUpdateLastNameTask().execute(newLastName);
    }

    private void saveEmail(String newEmail) {
        new OZUpdateEmailTask().execute(newEmail);
    }

    /**
     * doInBackground makes the network call off the UI thread. onPostExecute runs on the UI
     * thread, where it can update the settings fragment.
     */
    private class OZUpdateFirstNameTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return OZAPI2.updateFirstName(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // The user is read back from the singleton so the screen shows what was stored
                // rather than what was typed. If the user is null, the typed text is left in
                // place.
                user = OZDataSingleton2.getInstance().getUser();
                OZApp.get().getEventBus().post(new OZUserUpdatedEvent());
                if (user != null) userSettingsFragment.updateFirstName(user.getFirstName());
            } else {
                userSettingsFragment.showToastForFragments(userSettingsFragment.getContext().getResources().getString(R.string.settings_update_failed));
            }
        }
    }

    /**
     * Same flow as the first-name task, but for the last name.
     */
    private class OZUpdateLastNameTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return OZAPI2.updateLastName(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                user = OZDataSingleton2.getInstance().getUser();
                OZApp.get().getEventBus().post(new OZUserUpdatedEvent());
                if (user != null) userSettingsFragment.updateLastName(user.getLastName());
            } else {
                userSettingsFragment.showToastForFragments(userSettingsFragment.getContext().getResources().getString(R.string.settings_update_failed));
            }
        }
    }

    /**
     * Same flow as the first-name task, but it updates the email shown in settings.
     */
    private class OZUpdateEmailTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return OZAPI2.updateEmail(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                user = OZDataSingleton2.getInstance().getUser();
                OZApp.get().getEventBus().post(new OZUserUpdatedEvent());
                if (user != null) userSettingsFragment.updateEmail(user.getEmail());
            } else {
                userSettingsFragment.showToastForFragments(userSettingsFragment.getContext().getResources().getString(R.string.settings_update_failed));
            }
        }
    }
}
