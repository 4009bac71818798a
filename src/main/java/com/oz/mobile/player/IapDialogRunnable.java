/*
 * Runs the fragment's two steps in order: hide the access-button progress indicator, then open the
 * fragment's Iap dialog.
 */
package com.oz.mobile.player;

public final class IapDialogRunnable implements Runnable {

    public final OZPlayerFragmentExoIapListener listener;

    @Override
    public final void run() {
        listener.fragment.showAccessButtonProgress(false);
        listener.fragment.openIapDialog();
    }

    public IapDialogRunnable(OZPlayerFragmentExoIapListener iapListener) {
        this.listener = iapListener;
    }
}
