/*
 * Runs OZAPI2.refreshUser off the main thread and calls the listener on the main thread only when
 * a non-null user comes back.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.data.User;

/**
 * Reads the signed-in user again into OZDataSingleton2 and tells the listener when that worked.
 */
public class OZGetUserTask extends AsyncTask<Void, Void, User> {

    public interface OZGetUserTaskListener {
        void onGetUserTaskSuccess();
    }

    private final OZGetUserTaskListener listener;

    public OZGetUserTask(OZGetUserTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected User doInBackground(Void... params) {
        return OZAPI2.refreshUser();
    }

    @Override
    protected void onPostExecute(User user) {
        super.onPostExecute(user);
        // A null result gets no callback, so callers cannot tell a failure from a task still
        // running.
        if (user != null && this.listener != null) {
            this.listener.onGetUserTaskSuccess();
        }
    }
}
