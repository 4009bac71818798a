/*
 * WorkManager job that forces a fresh Firebase ID token for the signed-in user, stores it in the
 * data singleton and preferences, and marks the session as not anonymous. It returns success early
 * when the stored refresh time is recent enough. Otherwise it returns failure, whether or not a
 * user exists.
 */
package com.oz.mobile.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.mobile.util.Prefs;

public class RefreshTokenTask extends Worker {
    private static final String TAG = "RefreshTokenTask";

    public RefreshTokenTask(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    @NonNull
    public Result doWork() {
        // Skip if the token was refreshed within the last 50 minutes
        if (Prefs.get().getAccessTokenRefreshTime() > System.currentTimeMillis() - 3000000L) {
            return Result.success();
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // The token arrives asynchronously, so doWork returns before this listener runs and
            // its result does not depend on whether the refresh succeeded.
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        OZDataSingleton2.getInstance().setIsAnonymous(false);
                        OZDataSingleton2.getInstance().setAccessToken(task.getResult().getToken());
                        Prefs.get().setAccessToken(task.getResult().getToken());
                    }
                }
            });
            // The refresh event is posted as soon as the request starts, not after it completes,
            // and it carries the user's uid.
            OZAPI2.postRefreshTokenEvent("refresh_token", "RefreshTokenTask.doWork", "drsports", user.getUid());
        }
        return Result.failure();
    }
}
