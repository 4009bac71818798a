/*
 * Base for orientation-specific player behaviour. Subclasses decide how the top overlay shows and
 * hides, how the layout reacts to an orientation change and how forced orientation toggles. Two
 * shared helpers apply an animation and visibility to a set of views and reattach a view with one
 * layout rule.
 */
package com.oz.mobile.player.states;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.oz.mobile.player.OZPlayerLayout;

public abstract class PlayerOrientation {
    public abstract void hideTopOverlay(View topOverlay, View liveInteract, View livePlayer, View autoStream, Animation FadeoutAnimation);

    public abstract String orientation(OZPlayerLayout mLayout);

    public abstract void orientationChange(OZPlayerLayout mLayout, View controlsView, View bottomDockBar, boolean isPlaying);

    public abstract void showTopOverlay(View topOverlay, View liveInteract, View livePlayer, View autoStream, Animation FadeinAnimation);

    public abstract void toggleForcedOrientation(Activity activity);

    public void topOverlayVisibilityChange(View[] todEffect, Animation topOverlay, int visible) {
        for (int i = 0; i < todEffect.length; i++) {
            // Null entries are skipped, so callers can pass views that a layout lacks.
            if (todEffect[i] != null) {
                todEffect[i].setAnimation(topOverlay);
                todEffect[i].setVisibility(visible);
            }
        }
    }

    public void realignView(View view, int rule, int anchor) {
        if (view != null) {
            // New params (-1 is match parent width, -2 is wrap content height) replace the old
            // ones, dropping any earlier rules or margins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.addRule(rule, anchor);
            view.setLayoutParams(params);
        }
    }
}
