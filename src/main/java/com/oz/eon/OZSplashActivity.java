package com.oz.eon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.User;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.IdentifyEvent;
import com.oz.mobile.ui.OZBaseActivity;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZLoginActivity;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;

import java.net.HttpURLConnection;

/**
 * The launcher. With a saved access token it signs the user in again and opens the channel the
 * user is taken to after a sign-in; without a token it opens the guest's channel (the first of the
 * app's channels), and when the server refuses the token it opens the sign-in screen. Other server
 * errors go through OZUtils.handleError, which opens the force update or maintenance screen or
 * shows the error layout.
 */
public class OZSplashActivity extends OZBaseActivity {

    private OZStartTask startTask;
    private boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        String accessToken = Prefs.get().getAccessToken();
        guest = accessToken == null || accessToken.isEmpty();
        if (!guest) {
            OZDataSingleton2.getInstance().setAccessToken(accessToken);
        }
        startTask = new OZStartTask();
        startTask.execute();
    }

    @Override
    protected void onDestroy() {
        OZUtils.cancelDataTask(startTask);
        super.onDestroy();
    }

    private void startLoginActivity() {
        startActivity(new Intent(this, OZLoginActivity.class));
        finish();
    }

    private void startChannelActivity(Channel channel) {
        Intent intent = new Intent(this, OZChannelActivity.class);
        intent.putExtra("CHANNEL", (Parcelable) channel);
        intent.putExtra("EXTRAS_STARTED_FROM_LOGIN", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein_short, R.anim.fadeout_short);
        finish();
    }

    /**
     * Loads the token's user, then the channel to open: the last visited one when the app offers
     * it, otherwise the first of the app's channels the user has. A guest gets the first channel.
     */
    private class OZStartTask extends AsyncTask<Void, Void, Channel> {

        private User authenticatedUser;

        @Override
        protected Channel doInBackground(Void... params) {
            if (guest) {
                return OZAPI2.getChannelById(OZUtils.decideCurrentChannel(null, null, OZSplashActivity.this));
            }
            authenticatedUser = OZAPI2.authenticateUser();
            User user = OZDataSingleton2.getInstance().getUser();
            if (user == null) {
                return null;
            }
            OZUtils.initialize();

            String channelId = OZUtils.decideCurrentChannel(user.getChannels(), user.getLastVisitedChannelId(), OZSplashActivity.this);
            if (channelId == null || channelId.isEmpty()) {
                return null;
            }
            return OZAPI2.getChannelById(channelId);
        }

        @Override
        protected void onPostExecute(Channel channel) {
            if (isDestroyed()) {
                return;
            }

            if (channel != null && guest) {
                startChannelActivity(channel);
            } else if (channel != null) {
                OZDataSingleton2.getInstance().setIsAnonymous(false);
                OZDataSingleton2.getInstance().setChannel(channel);
                String userId = OZDataSingleton2.getInstance().getUser().getId();
                OZAnalytics.with(OZSplashActivity.this).log(new IdentifyEvent(userId));
                OZApp.get().linkUserWithCrashlytics(userId);
                startChannelActivity(channel);
            } else if (authenticatedUser != null && authenticatedUser.getError() != null
                    && authenticatedUser.getError().getStatusCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                OZUtils.handleError(findViewById(android.R.id.content), authenticatedUser.getError(), OZSplashActivity.this, "Splash");
            } else {
                startLoginActivity();
            }
        }
    }
}
