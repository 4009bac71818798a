/*
 * Shows the purchase-failure alert over the player fragment's activity, titled with the app name,
 * whose OK button gets an OZPlayerFragmentExo$24$1 built from the same listener, then turns off
 * the access button's progress indicator.
 */
package com.oz.mobile.player;

import androidx.appcompat.app.AlertDialog;

import com.oz.eon.R;

public final class PurchaseErrorRunnable implements Runnable {
    public final OZPlayerFragmentExo$24 listener;

    @Override
    public final void run() {
        new AlertDialog.Builder(this.listener.this$0.getActivity()).setTitle(this.listener.this$0.context.getResources().getString(R.string.application_name)).setMessage(this.listener.this$0.context.getResources().getString(R.string.purchase_popup_error)).setPositiveButton(R.string.popup_ok_button, new OZPlayerFragmentExo$24$1(this.listener)).show();
        this.listener.this$0.showAccessButtonProgress(false);
    }

    public PurchaseErrorRunnable(OZPlayerFragmentExo$24 listener) {
        this.listener = listener;
    }
}
