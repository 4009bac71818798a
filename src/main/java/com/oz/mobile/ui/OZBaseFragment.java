/*
 * Base fragment that stays registered on the app event bus only between onStart and onStop. An
 * empty String subscriber ensures registration finds a @Subscribe method, and the isRegistered
 * guard avoids a duplicate registration.
 */
package com.oz.mobile.ui;

import androidx.fragment.app.Fragment;

import com.oz.mobile.OZApp;

import org.greenrobot.eventbus.Subscribe;

public class OZBaseFragment extends Fragment {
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
