/*
 * Fetches the in-app products for the id given as the first execute argument, together with a
 * fixed second argument, off the main thread. It hands the response to the listener on the main
 * thread, and drops it if no listener was given.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.data.iap.IapProductsResponse;

public class OZGetGoogleProductsTask extends AsyncTask<String, Void, IapProductsResponse> {
    private final PlayerExoTasksListener listener;

    public OZGetGoogleProductsTask(PlayerExoTasksListener listener) {
        this.listener = listener;
    }

    @Override
    protected IapProductsResponse doInBackground(String... params) {
        return OZAPI2.getGoogleProducts(params[0], "drsports");
    }

    @Override
    protected void onPostExecute(IapProductsResponse response) {
        super.onPostExecute(response);
        if (this.listener != null) {
            this.listener.onGoogleProductResponse(response);
        }
    }
}
