package com.oz.mobile.player.states;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.animation.Animation;

import com.oz.mobile.player.OZPlayerLayout;

/**
 * The player above the moments list. The controls stay on screen; only the top overlay and the
 * seek bar fade. A change of orientation moves the layout to Landscape.
 */
public class Portrait extends PlayerOrientation {

    @Override
    public void hideTopOverlay(View topOverlay, View liveInteract, View livePlayer, View autoStream, Animation fadeoutAnimation) {
        topOverlayVisibilityChange(new View[]{topOverlay, liveInteract}, fadeoutAnimation, View.GONE);
    }

    @Override
    public String orientation(OZPlayerLayout mLayout) {
        return "Portrait";
    }

    /**
     * In landscape the controls belong to the overlay, so they are hidden when it is not showing.
     */
    @Override
    public void orientationChange(OZPlayerLayout mLayout, View controlsView, View bottomDockBar, boolean overlayIsShowing) {
        mLayout.setOrientation(new Landscape());
        if (!overlayIsShowing) {
            topOverlayVisibilityChange(new View[]{controlsView}, null, View.GONE);
        }
    }

    @Override
    public void showTopOverlay(View topOverlay, View liveInteract, View livePlayer, View autoStream, Animation fadeinAnimation) {
        topOverlayVisibilityChange(new View[]{topOverlay, liveInteract}, fadeinAnimation, View.VISIBLE);
    }

    @Override
    public void toggleForcedOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
