/*
 * Callbacks through which the player's background tasks report results to the player screen. In
 * the tasks here, OZGetGoogleProductsTask calls onGoogleProductResponse and OZPostIapStatusTask
 * calls the three in-app status methods, picked by response code.
 */
package com.oz.mobile.task;

import com.oz.api.data.InAppStatusResponse;
import com.oz.api.data.Slot;
import com.oz.api.data.Video;
import com.oz.api.data.iap.IapProductsResponse;

public interface PlayerExoTasksListener {
    void onGetSlotResponse(Slot slot);

    void onGetVideoResponse(Video video);

    void onGoogleProductResponse(IapProductsResponse iapProductsResponse);

    void onInAppStatusResponse(InAppStatusResponse inAppStatusResponse);

    void onInAppStatusResponseError(InAppStatusResponse inAppStatusResponse);

    void onInAppStatusResponseServerError(InAppStatusResponse inAppStatusResponse);

    void onPatchQueuePurchase(boolean z);

    void onPostQueuePurchase(boolean z);

    void onPostQueuePurchasePending();

    void onStreamUrl(String str);

    void onStreamUrlFailed();
}
