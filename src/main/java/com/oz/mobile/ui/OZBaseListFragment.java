/*
 * List fragment counterpart of OZBaseFragment, registered on the app event bus from onStart to
 * onStop. The isRegistered guard avoids a duplicate registration, and an empty String subscriber
 * gives EventBus a method to find.
 */
package com.oz.mobile.ui;

import androidx.fragment.app.ListFragment;

import com.oz.mobile.OZApp;

import org.greenrobot.eventbus.Subscribe;

public class OZBaseListFragment extends ListFragment {
    @Override
    public void onStart() {
        super.onStart();
        if (!OZApp.get().getEventBus().isRegistered(this)) {
            OZApp.get().getEventBus().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        OZApp.get().getEventBus().unregister(this);
    }

    @Subscribe
    public void onEventGeneric(String s) {
    }
}
