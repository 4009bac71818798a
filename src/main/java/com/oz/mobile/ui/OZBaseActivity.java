/*
 * Base activity that keeps each screen registered on the app event bus from creation to
 * destruction and checks Google Play services on every resume. When the services are missing but
 * fixable, it shows a non-cancelable dialog whose dismissal closes the whole task. UI interaction
 * on the window is re-enabled only when the services are available.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.oz.mobile.OZApp;
import com.oz.mobile.util.OZUtils;

import org.greenrobot.eventbus.Subscribe;

public abstract class OZBaseActivity extends AppCompatActivity {
    private static final String TAG = OZBaseActivity.class.getSimpleName();

    public boolean isGooglePlayServicesAvailable(Activity activity) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
            // 0 is ConnectionResult.SUCCESS.
            if (status == 0) {
                return true;
            }
            if (googleApiAvailability.isUserResolvableError(status)) {
                // 2404 is the request code for the resolution dialog
                Dialog dialog = googleApiAvailability.getErrorDialog(activity, status, 2404);
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        OZBaseActivity.this.finishAffinity();
                    }
                });
                dialog.show();
            }
            // Any non-success status returns false, with a dialog only for errors the user can
            // resolve; a runtime failure from the check also returns false.
            return false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OZApp.get().getEventBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration already happens in onCreate; the guard keeps EventBus from throwing on a
        // second register call.
        if (!OZApp.get().getEventBus().isRegistered(this)) {
            OZApp.get().getEventBus().register(this);
        }
        if (isGooglePlayServicesAvailable(this)) {
            OZUtils.enableUiInteraction(getWindow());
        }
    }

    @Override
    protected void onDestroy() {
        OZApp.get().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!OZApp.get().getEventBus().isRegistered(this)) {
            OZApp.get().getEventBus().register(this);
        }
    }

    @Subscribe
    public void onEvent(String s) {
    }
}
