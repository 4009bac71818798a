/*
 * On any dialog button, shows the fragment's access-button progress, starts its iap timer,
 * connects its billing manager and then dismisses the dialog.
 */
package com.oz.mobile.player;

import android.content.DialogInterface;

class OZPlayerFragmentExoDialogListener implements DialogInterface.OnClickListener {

    final OZPlayerFragmentExoIapListener iapListener;

    OZPlayerFragmentExoDialogListener(OZPlayerFragmentExoIapListener iapListener) {
        this.iapListener = iapListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        iapListener.fragment.showAccessButtonProgress(true);
        iapListener.fragment.iapTimer.start();
        iapListener.fragment.billingManager.connect();
        dialog.dismiss();
    }
}
