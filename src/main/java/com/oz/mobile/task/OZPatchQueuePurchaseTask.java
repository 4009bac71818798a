/*
 * Calls OZAPI2.patchQueuePurchase in the background and hands its result to the listener on the
 * main thread.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;

/**
 * Closes the queued purchase with a status (params[0]), such as "userCancelled" or "failed".
 */
public class OZPatchQueuePurchaseTask extends AsyncTask<String, Void, Boolean> {
    private final PlayerExoTasksListener listener;

    public OZPatchQueuePurchaseTask(PlayerExoTasksListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return OZAPI2.patchQueuePurchase(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (this.listener != null) {
            // The listener is called on failure as well, and success is passed on exactly as
            // returned.
            this.listener.onPatchQueuePurchase(success);
        }
    }
}
