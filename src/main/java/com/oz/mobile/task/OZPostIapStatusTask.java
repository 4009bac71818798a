/*
 * Checks a Google in-app purchase with the backend for the current user and this channel, then
 * routes the response to one of three listener callbacks by its code.
 */
package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.InAppStatusResponse;
import com.oz.api.data.User;
import com.oz.api.data.iap.IapProduct;

public class OZPostIapStatusTask extends AsyncTask<String, Void, InAppStatusResponse> {
    private final Channel channel;
    private final IapProduct googleProduct;
    private final PlayerExoTasksListener listener;

    public OZPostIapStatusTask(Channel channel, IapProduct product, PlayerExoTasksListener listener) {
        this.listener = listener;
        this.channel = channel;
        this.googleProduct = product;
    }

    @Override
    protected InAppStatusResponse doInBackground(String... params) {
        User user = OZDataSingleton2.getInstance().getUser();
        // Needs at least six execute arguments; the second and third are passed in swapped order,
        // the third before the second.
        return OZAPI2.getGoogleInAppPurchaseStatus(params[0], user.getId(), this.channel.getId(), params[2], params[1], this.googleProduct, params[3], params[4], params[5]);
    }

    @Override
    protected void onPostExecute(InAppStatusResponse response) {
        super.onPostExecute(response);
        if (this.listener != null) {
            int code = response.getCode();
            if (code >= 200 && code < 300) {
                this.listener.onInAppStatusResponse(response);
            } else if (code < 300 || code >= 500) {
                this.listener.onInAppStatusResponseServerError(response);
            } else {
                this.listener.onInAppStatusResponseError(response);
            }
        }
    }
}
