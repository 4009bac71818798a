/*
 * Landscape state of the player's orientation state machine. Its hooks decide which overlay views
 * fade and which screen orientation to request, and orientationChange swaps the layout's state
 * object for a new Portrait.
 */
package com.oz.mobile.player.states;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.animation.Animation;

import com.oz.mobile.player.OZPlayerLayout;

/**
 * The full-screen player. The controls fade with the top overlay. A change of
 * orientation moves the layout back to Portrait.
 */
public class Landscape extends PlayerOrientation {

    @Override
    public void hideTopOverlay(View topOverlay, View liveInteract, View livePlayer, View autoStream, Animation fadeoutAnimation) {
        // Unlike in portrait, the live player view fades too; autoStream is left untouched.
        topOverlayVisibilityChange(new View[]{topOverlay, liveInteract, livePlayer}, fadeoutAnimation, View.GONE);
    }

    @Override
    public String orientation(OZPlayerLayout mLayout) {
        return "Landscape";
    }

    @Override
    public void orientationChange(OZPlayerLayout mLayout, View controlsView, View bottomDockBar, boolean overlayIsShowing) {
        mLayout.setOrientation(new Portrait());
        // The controls are shown with no animation, so they are visible again in portrait, where
        // they stay on screen.
        topOverlayVisibilityChange(new View[]{controlsView}, null, View.VISIBLE);
    }

    @Override
    public void showTopOverlay(View topOverlay, View liveInteract, View livePlayer, View autoStream, Animation fadeinAnimation) {
        topOverlayVisibilityChange(new View[]{topOverlay, liveInteract, livePlayer}, fadeinAnimation, View.VISIBLE);
    }

    @Override
    public void toggleForcedOrientation(Activity activity) {
        // Forces portrait; Portrait's version requests sensor landscape, so repeated toggles
        // alternate.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
