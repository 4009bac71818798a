/*
 * Fragment that shows and edits the signed-in user's account settings: name, email, password,
 * profile picture, low data mode, the Facebook link, logout and feedback. onCreateView inflates
 * the layout, fills a ViewHolder, wires the listeners and, when a User is known, calls
 * setUserInfo, which creates the AQuery helper that the Facebook code relies on. A new picture
 * goes from the pick-mode dialog to ImageCropActivity, back through onActivityResult, then to an
 * upload task and an avatar update task, and ends with an OZUserUpdatedEvent that redraws the
 * picture. The Facebook switch leads to an SDK login and a Graph "me" request, then to
 * updateFacebookData, whose result either confirms the link or revokes the app's Facebook
 * permissions. The user, holder, context and aQuerySystem fields are set during view creation and
 * shared by all of these paths.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import com.bumptech.glide.Glide;
import com.cloudinary.Cloudinary;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.imagezoomcrop.imagecrop.ImageCropActivity;
import com.oz.imagezoomcrop.imagecrop.PicModeSelectDialogFragment;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.FeedbackEvent;
import com.oz.mobile.analytics.events.LowDataModeEvent;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.event.OZLogoutEvent;
import com.oz.mobile.event.OZUserUpdatedEvent;
import com.oz.mobile.ui.dialogFragments.OZNameDialogFragment;
import com.oz.mobile.ui.dialogFragments.OZPasswordDialogFragment;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.Prefs;
import com.oz.mobile.util.imageTransformations.CircleTransform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class OZUserSettingsFragment extends OZBaseFragment implements PicModeSelectDialogFragment.IPicModeSelectListener {

    private static final String TAG = OZUserSettingsFragment.class.getSimpleName();
    //icons request ids
    private static final int REQUEST_CODE_UPDATE_PIC = 1;
    // facebook callbackManager
    private CallbackManager callbackManager;
    //user
    private User user;
    // app context
    private Context context;
    // view
    private View contentView;
    //view holder
    private ViewHolder holder;
    //animations
    private AnimationDrawable preloadAnimation;
    //fonts
    private Typeface fontLightCondensed;
    private Typeface fontRegular;
    private Typeface fontSemiBold;
    private Typeface fontSemiBoldCondensed;
    private Typeface fontRegularCondensed;
    //flags
    private boolean isLowDataMode = false;
    /**
     * Built in setUserInfo rather than in onCreateView, so it is null until a User is present; the
     * Facebook switch handlers, handleFacebookError and the Facebook task results all go through
     * it.
     */
    private AQuery aQuerySystem;

    /**
     * No-argument constructor used when the framework recreates the fragment; the user then comes
     * from the "USER" entry of the saved state in onCreateView.
     */
    public OZUserSettingsFragment() {
    }

    /**
     * Keeps the given user in the field that onSaveInstanceState writes under "USER", so a
     * recreated fragment can restore it.
     */
    public OZUserSettingsFragment(User user) {
        this.user = user;
    }

    /**
     * Starts the crop screen with the chosen action ("action-camera" or "action-gallery" from
     * onPicModeSelected); its result comes back to onActivityResult under REQUEST_CODE_UPDATE_PIC.
     */
    private void actionProfilePic(String action) {
        Intent pickPhoto = new Intent(context, ImageCropActivity.class);
        pickPhoto.putExtra("ACTION", action);
        startActivityForResult(pickPhoto, REQUEST_CODE_UPDATE_PIC);
    }

    /**
     * Registers a login callback on the shared LoginManager through this fragment's
     * callbackManager, then starts a login asking for the email and user_birthday read
     * permissions. The SDK delivers the outcome through onActivityResult, which forwards it to
     * callbackManager. On cancel or error the switch is reset by handleFacebookError and an alert
     * explains the failure.
     */
    private void addFacebook() {

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    public void onCancel() {
                        handleFacebookError();
                        showAlertDialog(getString(R.string.settings_update_facebook_allow_access_title),
                                getString(R.string.settings_update_facebook_allow_access_message));
                    }

                    public void onError(FacebookException exception) {

                        // When the SDK reports a login as a different Facebook user, the current
                        // session is logged out and addFacebook runs again, registering the
                        // callback anew and restarting the login; any other error resets the
                        // switch and shows the connection-failed dialog.
                        if (exception.getMessage().equals("User logged in as different Facebook user.")) {
                            LoginManager.getInstance().logOut();
                            addFacebook();
                        } else {
                            handleFacebookError();
                            showAlertDialog(getString(R.string.settings_update_facebook_connection_failed_title),
                                    getString(R.string.settings_update_facebook_connection_failed_message));
                        }

                    }

                    // After a successful login the Graph "me" object is fetched so that its "id"
                    // can be sent with the token.
                    public void onSuccess(final LoginResult result) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                result.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {

                                        if (response.getError() != null) {
                                            handleFacebookError();
                                            showAlertDialog(getString(R.string.settings_update_facebook_connection_failed_title),
                                                    getString(R.string.settings_update_facebook_connection_failed_message));
                                        } else {

                                            // If the stored user already has a linked account,
                                            // this login came from removeFacebook's path, so it
                                            // sends null and the string "null", the same pair
                                            // removeFacebook sends directly; otherwise it sends
                                            // the current token and the Graph id.
                                            if (OZDataSingleton2.getInstance().getUser().hasFacebookAccount()) {
                                                updateFacebookData(null, "null");
                                            } else {
                                                updateFacebookData(AccessToken.getCurrentAccessToken().getToken(), object.optString("id"));
                                            }
                                        }
                                    }
                                });
                        // Runs the Graph request off the calling thread; onCompleted fires later
                        // with the response.
                        request.executeAsync();
                    }
                });

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_birthday"));
    }

    /**
     * Opens the image at a file-system path, such as the "image-path" returned by the crop screen;
     * a missing file throws FileNotFoundException, which the upload task catches as an
     * IOException.
     */
    private InputStream getAssetStream(String path) throws FileNotFoundException {
        File file = new File(path);
        FileInputStream stream = new FileInputStream(file);
        return stream;
    }

    /**
     * Re-enables the switch and sets it to whether the stored user is linked, so after a failed
     * toggle it shows the account's real state again. The isPressed check in
     * OZSettingsFacebookCheckedListener keeps this programmatic change from starting a new link or
     * unlink.
     */
    private void handleFacebookError() {
        aQuerySystem.id(holder.facebookSwitch).enabled(true);
        aQuerySystem.id(holder.facebookSwitch).checked(OZDataSingleton2.getInstance().getUser().hasFacebookAccount());
    }

    /**
     * Redraws the picture from the current user before revealing it, then hides the indicator and
     * stops the animation; preloadAnimation must already have been set by
     * showProfilePictureUploadingSpinner.
     */
    private void hideProfilePictureUploadingSpinner() {
        setUserProfilePicture();
        holder.profilePhotoLoadingIndicator.setVisibility(View.GONE);
        holder.profilePhotoImage.setVisibility(View.VISIBLE);
        preloadAnimation.stop();
    }

    /**
     * With no SDK token but a linked account, it goes through addFacebook first: after that login,
     * onSuccess sees the linked account and sends the unlink pair, and a token then exists for
     * revokeFacebookPermissions. Otherwise it asks the server to unlink straight away.
     */
    private void removeFacebook() {
        if (AccessToken.getCurrentAccessToken() == null && user.hasFacebookAccount()) {
            addFacebook();
        } else {
            updateFacebookData(null, "null");
        }
    }

    /**
     * Sends a DELETE to /me/permissions/ with the current token once the server reports no linked
     * account. The switch is re-enabled whatever the response, but the unlinked toast shows only
     * when the response has no error.
     */
    private void revokeFacebookPermissions() {
        GraphRequest r = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                aQuerySystem.id(holder.facebookSwitch).enabled(true);

                if (response.getError() == null) {
                    Toast.makeText(context, getResources().getString(R.string.settings_update_facebook__unlinked_success), Toast.LENGTH_SHORT).show();
                }
            }
        });

        r.executeAsync();
    }

    /**
     * With a password, the switch is checked only for a linked account and is otherwise left in
     * its layout state.
     */
    private void setUserFacebookInfo() {

        if (user.hasPassword()) {

            if (user.hasFacebookAccount()) {
                aQuerySystem.id(holder.facebookSwitch).checked(true);
            }
        } else {
            // without a password the facebook link cannot be removed
            aQuerySystem.id(holder.facebookSwitch).checked(true);
            aQuerySystem.id(holder.facebookSwitch).enabled(false);
        }
    }

    /**
     * The AQuery helper is built first because setUserFacebookInfo uses it; name and email labels
     * are filled and the change-password row is hidden for accounts without a password.
     */
    private void setUserInfo() {

        aQuerySystem = new AQuery(contentView);
        setUserFacebookInfo();
        setUserProfilePicture();

        if (user != null) {

            aQuerySystem.id(holder.firstNameValue).text(user.getFirstName());
            aQuerySystem.id(holder.lastNameValue).text(user.getLastName());
            aQuerySystem.id(holder.emailValue).text(user.getEmail());

            if (!user.hasPassword()) {
                aQuerySystem.id(holder.changePasswordField).visibility(View.GONE);
            }
        }
    }

    /**
     * An avatar URL that is empty or the literal "null" counts as missing, and the placeholder
     * drawable is drawn at 120x120. Otherwise the transform string, in Cloudinary syntax (width
     * 600, quality 90, automatic format), is handed to OZCloudinaryUtil.transform to build the
     * URL. Both cases are cropped to a circle.
     */
    private void setUserProfilePicture() {
        if (!user.getAvatarUrl().equals("") && !user.getAvatarUrl().equals("null")) {
            String originalUrl = user.getAvatarUrl();
            String transform = "w_600,q_90,f_auto";
            String url = OZCloudinaryUtil.transform(originalUrl, transform);

            Glide.with(context)
                    .load(url)
                    .transform(new CircleTransform())
                    .into(holder.profilePhotoImage);

        } else {
            Glide.with(context)
                    .load(R.drawable.user_missing)
                    .override(120, 120)
                    .transform(new CircleTransform())
                    .into(holder.profilePhotoImage);
        }
    }

    /**
     * Uses the platform fragment manager, not the support one, and registers this fragment as
     * listener so the choice arrives in onPicModeSelected.
     */
    private void showAddProfilePictureDialog() {
        PicModeSelectDialogFragment pDialog = new PicModeSelectDialogFragment();
        pDialog.setiPicModeSelectListener(this);
        pDialog.show(getActivity().getFragmentManager(), "picModeSelector");
    }

    /**
     * Builds a dialog that cannot be cancelled by back or outside touches; the OK listener does
     * nothing, and the button's default dismissal closes the dialog. Used for the Facebook failure
     * and conflict messages.
     */
    private void showAlertDialog(String title, String message) {

        String positiveButton = getResources().getString(R.string.popup_ok_button);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //close dialog
                            }
                        });

        // create alert dialog
        AlertDialog alert = alertDialog.create();

        // show it
        alert.show();
    }

    /**
     * The picture is made INVISIBLE rather than GONE, so the row keeps its size while the
     * indicator shows.
     */
    private void showProfilePictureUploadingSpinner() {
        holder.profilePhotoImage.setVisibility(View.INVISIBLE);
        holder.profilePhotoLoadingIndicator.setVisibility(View.VISIBLE);
        holder.profilePhotoLoadingIndicator.setBackgroundResource(R.drawable.preloader_animation_dark);
        // The background is read back and cast, so preloader_animation_dark must be an animation
        // drawable; the reference is kept for hideProfilePictureUploadingSpinner to stop.
        preloadAnimation = (AnimationDrawable) holder.profilePhotoLoadingIndicator.getBackground();
        preloadAnimation.start();
    }

    /**
     * The secure URL returned by the upload is sent to the server off the main thread; the spinner
     * stays up until that task finishes.
     */
    private void updateAvatar(String secureUrl) {
        new OZUpdateAvatarTask().execute(secureUrl);
    }

    /**
     * Starts the upload chain; the task shows the spinner before the background work begins.
     */
    private void uploadToCloudinary(String imagePath) {
        new OZUploadToCloudinaryTask().execute(imagePath);
    }

    /**
     * Every result goes to callbackManager first, so Facebook login results reach the callback
     * registered in addFacebook. Only then is the crop result picked out, and a cancelled crop
     * does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_UPDATE_PIC) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop screen returns the cropped image as a file path under "image-path",
                // which the upload task opens with getAssetStream.
                uploadToCloudinary((String) data.getExtras().get("image-path"));
            }
        }
    }

    /**
     * callbackManager is created before any view exists, because addFacebook and onActivityResult
     * both need it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // facebook initialization
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * The context field is set before the holder is filled, and a User restored from saved state
     * replaces the one given to the constructor; setUserInfo runs only when a User is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.user_settings, container, false);

        // set fonts
        fontLightCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_light_condensed));
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular));
        fontSemiBold = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold));
        fontSemiBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold_condensed));
        fontRegularCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular_condensed));

        // is low data mode
        isLowDataMode = Prefs.get().isLowDataMode();

        // context
        context = getActivity();

        // init view holder
        holder = new ViewHolder();

        // holder views reference
        holder.applicationHeaderText = (TextView) contentView.findViewById(R.id.application_header_text);
        holder.applicationHeaderText.setTypeface(fontSemiBold);
        holder.applicationAboutField = (RelativeLayout) contentView.findViewById(R.id.application_about);
        holder.applicationAboutField.setOnClickListener(new OZApplicationAboutOnClickListener());
        holder.applicationAboutText = (TextView) contentView.findViewById(R.id.application_about_text);
        holder.applicationAboutText.setTypeface(fontRegularCondensed);
        holder.profileHeaderText = (TextView) contentView.findViewById(R.id.settings_profile_header_text);
        holder.profileHeaderText.setTypeface(fontSemiBold);
        holder.profilePhotoField = (RelativeLayout) contentView.findViewById(R.id.settings_profile_photo);
        holder.profilePhotoField.setOnClickListener(new OZSettingsProfilePhotoOnClickListener());
        holder.profilePhotoLoadingIndicator = (ImageView) contentView.findViewById(R.id.settings_profile_photo_loading_indicator);
        holder.profilePhotoImage = (ImageView) contentView.findViewById(R.id.settings_profile_photo_image);
        holder.profilePhotoText = (TextView) contentView.findViewById(R.id.settings_profile_photo_text);
        holder.profilePhotoText.setTypeface(fontRegularCondensed);
        holder.firstNameField = (RelativeLayout) contentView.findViewById(R.id.settings_first_name);
        holder.firstNameField.setOnClickListener(new OZSettingsFirstNameOnClickListener());
        holder.firstNameText = (TextView) contentView.findViewById(R.id.settings_first_name_text);
        holder.firstNameText.setTypeface(fontRegularCondensed);
        holder.firstNameValue = (TextView) contentView.findViewById(R.id.settings_first_name_value);
        holder.firstNameValue.setTypeface(fontRegularCondensed);
        holder.lastNameField = (RelativeLayout) contentView.findViewById(R.id.settings_last_name);
        holder.lastNameField.setOnClickListener(new OZSettingsLastNameOnClickListener());
        holder.lastNameText = (TextView) contentView.findViewById(R.id.settings_last_name_text);
        holder.lastNameText.setTypeface(fontRegularCondensed);
        holder.lastNameValue = (TextView) contentView.findViewById(R.id.settings_last_name_value);
        holder.lastNameValue.setTypeface(fontRegularCondensed);
        holder.aboutMeText = (TextView) contentView.findViewById(R.id.settings_about_me_text);
        holder.aboutMeText.setTypeface(fontRegularCondensed);
        holder.emailField = (RelativeLayout) contentView.findViewById(R.id.settings_email);
        holder.emailField.setOnClickListener(new OZSettingsEmailOnClickListener());
        holder.emailText = (TextView) contentView.findViewById(R.id.settings_email_text);
        holder.emailText.setTypeface(fontRegularCondensed);
        holder.emailValue = (TextView) contentView.findViewById(R.id.settings_email_value);
        holder.emailValue.setTypeface(fontRegularCondensed);
        holder.changePasswordField = (RelativeLayout) contentView.findViewById(R.id.settings_change_password);
        holder.changePasswordField.setOnClickListener(new OZSettingsChangePasswordOnClickListener());
        holder.changePasswordText = (TextView) contentView.findViewById(R.id.settings_change_password_text);
        holder.changePasswordText.setTypeface(fontRegularCondensed);
        holder.logoutField = (RelativeLayout) contentView.findViewById(R.id.settings_logout);
        holder.logoutField.setOnClickListener(new OZSettingsLogoutOnClickListener());
        holder.logoutText = (TextView) contentView.findViewById(R.id.settings_logout_text);
        holder.logoutText.setTypeface(fontRegularCondensed);

        //data mode
        holder.lowDataSwitch = (Switch) contentView.findViewById(R.id.settings_low_data_switch);
        holder.lowDataTitle = (TextView) contentView.findViewById(R.id.settings_low_data_title);
        holder.lowDataSubtitle = (TextView) contentView.findViewById(R.id.settings_low_data_subtitle);
        holder.lowDataTitle.setTypeface(fontRegularCondensed);
        holder.lowDataSubtitle.setTypeface(fontRegularCondensed);
        // The saved state is applied before the listener is attached, so opening the screen
        // neither writes the preference again nor logs a LowDataModeEvent.
        holder.lowDataSwitch.setChecked(isLowDataMode);
        holder.lowDataSwitch.setOnCheckedChangeListener(new OZSettingsLowDataOnCheckedListener());

        // facebook link
        holder.facebookText = (TextView) contentView.findViewById(R.id.settings_facebook_text);
        holder.facebookText.setTypeface(fontRegularCondensed);
        holder.facebookSwitch = (Switch) contentView.findViewById(R.id.settings_facebook_switch);
        // Attached before setUserInfo checks or disables the switch; those programmatic changes
        // are ignored because the listener acts only while the switch is pressed.
        holder.facebookSwitch.setOnCheckedChangeListener(new OZSettingsFacebookCheckedListener());

        // header views
        holder.supportHeaderText = (TextView) contentView.findViewById(R.id.settings_support_header_text);
        holder.supportHeaderText.setTypeface(fontSemiBold);
        holder.sendFeedbackField = (RelativeLayout) contentView.findViewById(R.id.settings_send_feedback);
        holder.sendFeedbackField.setOnClickListener(new OZSettingsSendFeedbackOnClickListener());
        holder.sendFeedbackText = (TextView) contentView.findViewById(R.id.settings_send_feedback_text);
        holder.sendFeedbackText.setTypeface(fontRegularCondensed);

        // A saved "USER" entry overrides the constructor argument, for example after a rotation.
        if (savedInstanceState != null) {
            user = savedInstanceState.getParcelable("USER");
        }

        if (user != null) {
            setUserInfo();
        }

        return contentView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the user with the stored copy and redraws the picture on the main thread whenever
     * an OZUserUpdatedEvent is posted, as OZUpdateAvatarTask does after a successful update.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUserUpdatedEvent event) {
        user = OZDataSingleton2.getInstance().getUser();
        setUserProfilePicture();
    }

    /**
     * The match ignores case, so "camera" or "CAMERA" gives "action-camera", and any other mode,
     * such as "Gallery", gives "action-gallery".
     */
    @Override
    public void onPicModeSelected(String mode) {
        String action = mode.equalsIgnoreCase("Camera") ? "action-camera" : "action-gallery";
        actionProfilePic(action);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same "USER" key that onCreateView reads back.
        outState.putParcelable("USER", user);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a settings screen view on each start, including a return from the crop screen.
        OZAnalytics.with(getContext()).log(new ScreenEvent(ScreenEvent.ScreenType.SETTINGS));
    }

    /**
     * Stores the new value in Prefs and then logs it; called for each change of the low data
     * switch.
     */
    public void setLowDataMode(boolean isLowDataMode) {
        Prefs.get().setIsLowDataMode(isLowDataMode);
        OZAnalytics.with(getContext()).log(new LowDataModeEvent(isLowDataMode));
    }

    /**
     * Shown through the support fragment manager under the tag "change_password".
     */
    public void showChangePasswordDialog() {
        OZPasswordDialogFragment ozPasswordDialogFragment = new OZPasswordDialogFragment();
        ozPasswordDialogFragment.show(getActivity().getSupportFragmentManager(), "change_password");
    }

    /**
     * The type is both passed in the arguments and used as the fragment tag; tapping the
     * first-name row, for example, sends "first_name", settings_first_name_text and the current
     * first name.
     */
    public void showSettingsDialog(String type, int messageResId, String value) {
        OZNameDialogFragment ozNameDialogFragment = new OZNameDialogFragment();

        Bundle args = new Bundle();
        args.putString("OZNameDialogFragment:type", type);
        args.putInt("OZNameDialogFragment:messageResId", messageResId);
        args.putString("OZNameDialogFragment:value", value);

        ozNameDialogFragment.setArguments(args);
        ozNameDialogFragment.show(getActivity().getSupportFragmentManager(), type);
    }

    /**
     * Uses the context set in onCreateView, so it works only after the view has been created.
     */
    public void showToastForFragments(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the token and Facebook id to the server off the main thread; the unlink paths send
     * null and the string "null".
     */
    public void updateFacebookData(String token, String facebookId) {
        new OZUpdateFacebookDataTask().execute(token, facebookId);
    }

    /**
     * Only the label text changes; the user field keeps its earlier values.
     */
    public void updateFirstName(String firstName) {
        holder.firstNameValue.setText(firstName);
    }

    public void updateLastName(String lastName) {
        holder.lastNameValue.setText(lastName);
    }

    public void updateEmail(String email) {
        holder.emailValue.setText(email);
    }

    /**
     * Opens OZChannelInfoActivity for the about row.
     */
    private class OZApplicationAboutOnClickListener implements View.OnClickListener {

        public void onClick(View arg0) {
            Intent intent = new Intent(context, OZChannelInfoActivity.class);
            startActivity(intent);
        }
    }

    private class OZSettingsChangePasswordOnClickListener implements View.OnClickListener {

        public void onClick(View arg0) {
            showChangePasswordDialog();
        }
    }

    private class OZSettingsEmailOnClickListener implements View.OnClickListener {

        public void onClick(View arg0) {
            // Prefills the dialog from the user field, which the update methods below do not
            // change.
            showSettingsDialog("email", R.string.settings_email_text, user.getEmail());

        }
    }

    private class OZSettingsFacebookCheckedListener implements Switch.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // Only user touches act here; setChecked calls from handleFacebookError or
            // setUserFacebookInfo leave the switch unpressed and are ignored.
            if (buttonView.isPressed()) {
                if (isChecked) {
                    addFacebook();
                } else {
                    // The switch is disabled while the unlink runs and is re-enabled by the task
                    // result, revokeFacebookPermissions or handleFacebookError; linking leaves it
                    // enabled.
                    aQuerySystem.id(holder.facebookSwitch).enabled(false);
                    removeFacebook();
                }
            }
        }
    }

    private class OZSettingsFirstNameOnClickListener implements View.OnClickListener {

        public void onClick(View arg0) {
            if (user != null) {
                showSettingsDialog("first_name", R.string.settings_first_name_text, user.getFirstName());
            }
        }
    }

    private class OZSettingsLastNameOnClickListener implements View.OnClickListener {

        public void onClick(View arg0) {
            showSettingsDialog("last_name", R.string.settings_last_name_text, user.getLastName());
        }
    }

    private class OZSettingsLogoutOnClickListener implements View.OnClickListener {

        public void onClick(View arg0) {

            // Posts the logout event on the app bus and then finishes the host activity.
            OZApp.get().getEventBus().post(new OZLogoutEvent());
            getActivity().finish();
        }
    }

    private class OZSettingsLowDataOnCheckedListener implements Switch.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Fires on every change of the switch, including programmatic ones made after the
            // listener is attached.
            setLowDataMode(isChecked);
        }
    }

    private class OZSettingsProfilePhotoOnClickListener implements View.OnClickListener {

        public void onClick(View arg0) {
            showAddProfilePictureDialog();
        }
    }

    private class OZSettingsSendFeedbackOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only logs a feedback analytics event; nothing else is opened.
            OZAnalytics.with(getContext()).log(new FeedbackEvent());
        }
    }

    /**
     * Sends the uploaded image URL to the server in the background and, on the main thread,
     * refreshes local state or reports failure; the spinner is removed on both outcomes.
     */
    private class OZUpdateAvatarTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean hasUpdated = OZAPI2.updateAvatar(params[0]);
            return hasUpdated;
        }

        @Override
        protected void onPostExecute(Boolean hasUpdated) {

            super.onPostExecute(hasUpdated);

            if (hasUpdated) {
                // The field is replaced before the event is posted and before the spinner is
                // hidden, so both redraws use the new avatar URL.
                user = OZDataSingleton2.getInstance().getUser();

                OZApp.get().getEventBus().post(new OZUserUpdatedEvent());
            } else {
                Toast.makeText(context, getResources().getString(R.string.settings_update_failed), Toast.LENGTH_SHORT).show();
            }

            hideProfilePictureUploadingSpinner();
        }

    }

    /**
     * Calls OZAPI2.updateFacebookData with the token in params[0] and the Facebook id in
     * params[1]. The returned User carries any server error; its parameter shadows the fragment's
     * user field, which this task does not change.
     */
    private class OZUpdateFacebookDataTask extends AsyncTask<String, Boolean, User> {

        @Override
        protected User doInBackground(String... params) {
            User user = OZAPI2.updateFacebookData(params[0], params[1]);
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);

            // The switch is re-enabled before any branch, so every outcome leaves it usable.
            aQuerySystem.id(holder.facebookSwitch).enabled(true);

            if (user.getError() == null) {

                // The link state is read from OZDataSingleton2, not from the returned User: linked
                // means the link succeeded, unlinked means the server dropped it and the Facebook
                // permissions are revoked next.
                if (OZDataSingleton2.getInstance().getUser().hasFacebookAccount()) {

                    Toast.makeText(context, getResources().getString(R.string.settings_update_facebook__linked_success), Toast.LENGTH_SHORT).show();
                } else {
                    revokeFacebookPermissions();
                }

            } else {
                handleFacebookError();
                // A 409 status shows the conflict dialog; any other error status shows the generic
                // failure dialog, after the switch has been reset to the stored state.
                if (user.getError().getStatusCode() == 409) {
                    showAlertDialog(getString(R.string.settings_update_facebook_conflict_title),
                            getString(R.string.settings_update_facebook_conflict_message));

                } else {
                    showAlertDialog(getString(R.string.settings_update_facebook_failed_title),
                            getString(R.string.settings_update_facebook_failed_message));
                }
            }
        }
    }

    private class OZUploadToCloudinaryTask extends AsyncTask<String, String, Map> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the upload, so the spinner is visible for the whole
            // chain.
            showProfilePictureUploadingSpinner();
        }

        @Override
        protected Map doInBackground(String... params) {

            String imagePath = params[0];
            Map options = new HashMap();
            options.put("cloud_name", "YOUR_CLOUD_NAME");
            // The upload host can be overridden with the oz.cloudinary.upload_prefix system
            // property; otherwise the default API host is used.
            options.put("upload_prefix", System.getProperty("oz.cloudinary.upload_prefix", "https://api.cloudinary.com"));
            Cloudinary cloudinary = new Cloudinary(options);

            Map uploadResult = null;
            try {
                // Unsigned upload with the "user_avatar" upload preset, reading the image through
                // getAssetStream; a missing file or network failure throws an IOException.
                uploadResult = cloudinary.uploader().unsignedUpload(getAssetStream(imagePath), "user_avatar", null);
            } catch (IOException e) {
                // On failure the stack trace is printed and null is returned, which onPostExecute
                // treats as a failed upload.
                e.printStackTrace();
            }

            return uploadResult;
        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);

            if (result != null) {
                // The HTTPS URL from the upload result goes on to updateAvatar; the spinner stays
                // until OZUpdateAvatarTask hides it.
                String secureUrl = (String) result.get("secure_url");
                updateAvatar(secureUrl);
            } else {
                Toast.makeText(context, getResources().getString(R.string.settings_update_failed), Toast.LENGTH_SHORT).show();
                // On the failure path the spinner is hidden here, since no avatar task will run to
                // hide it.
                hideProfilePictureUploadingSpinner();
            }
        }
    }

    /*
       Holder
     */

    static class ViewHolder {

        /**
         * Filled from the inflated layout in onCreateView; the row containers also get their click
         * listeners there.
         */
        public RelativeLayout applicationAboutField;
        public RelativeLayout changePasswordField;
        public RelativeLayout emailField;
        public RelativeLayout firstNameField;
        public RelativeLayout lastNameField;
        public RelativeLayout logoutField;
        public RelativeLayout profilePhotoField;
        public RelativeLayout sendFeedbackField;

        /**
         * The Facebook switch is enabled and disabled by the link flow, and the low data switch
         * starts from Prefs.
         */
        public Switch facebookSwitch;
        public Switch lowDataSwitch;

        public TextView aboutMeText;
        public TextView applicationAboutText;
        public TextView applicationHeaderText;
        public TextView changePasswordText;
        public TextView emailText;
        public TextView emailValue;
        public TextView facebookText;
        public TextView firstNameText;
        public TextView firstNameValue;
        public TextView lastNameText;
        public TextView lastNameValue;
        public TextView logoutText;
        public TextView lowDataTitle;
        public TextView lowDataSubtitle;
        public TextView profileHeaderText;
        public TextView profilePhotoText;
        public TextView sendFeedbackText;
        public TextView socialHeaderText;
        public TextView supportHeaderText;
        public TextView twitterText;

        /**
         * These two swap visibility while a new picture uploads.
         */
        public ImageView profilePhotoImage;
        public ImageView profilePhotoLoadingIndicator;

    }

}
