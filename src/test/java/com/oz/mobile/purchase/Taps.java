/*
 * Helpers for the purchase tests that find views by their shown text or by menu id, using
 * depth-first walks of the view tree, and that build the shared route to a club's channel and the
 * episode player through Phone. playCupFinal taps on the channel screen that adaOnHarbor returns,
 * so it needs that screen already loaded. The finders return the first match in child order, or
 * null when nothing matches. Phone.until polls these null results until the screen fills in.
 */
package com.oz.mobile.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.host.Phone;
import com.oz.mobile.util.Prefs;

import java.util.List;

/** What a user sees and taps on the way to a purchase. */
final class Taps {

    /**
     * Only static helpers; never instantiated.
     */
    private Taps() {
    }

    /** Ada, signed in earlier, whose last visit was the members-only club Harbor United. */
    static Activity adaOnHarbor() {
        Phone.signedIn("ada@example.com", "goal2026");
        // The access token from prefs is put into the singleton only for the call that records the
        // last visited channel. It is cleared afterward, so the launch starts with the token held
        // only in prefs and opens on that club.
        OZDataSingleton2.getInstance().setAccessToken(Prefs.get().getAccessToken());
        OZAPI2.setLastVisitedChannel("ch-harbor");
        OZDataSingleton2.getInstance().setAccessToken(null);
        Phone.launch();
        Activity channel = Phone.follow();
        // The text turns tappable once the channel's content has loaded.
        Phone.until(() -> tappable(channel.getWindow().getDecorView(), "Classic games") != null);
        return channel;
    }

    /** From the channel screen: Browse, the "Classic games" collection, its episode; the player. */
    static Activity playCupFinal(Activity channel) {
        tappable(channel.getWindow().getDecorView(), "Classic games").performClick();
        Activity series = Phone.follow();
        Phone.until(() -> tappable(series.getWindow().getDecorView(), "The 1998 cup final") != null);
        tappable(series.getWindow().getDecorView(), "The 1998 cup final").performClick();
        Activity player = Phone.follow();
        // Lets the player's startup work run before callers inspect it.
        Phone.settle();
        return player;
    }

    /** The view a tap on the shown text reaches: the nearest listener around it. */
    static View tappable(View root, String text) {
        // Hidden subtrees are skipped whole, so text under an invisible parent never matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // Walks from the matched text up through its ancestors and asks listener for each one.
            // Because listener also searches that ancestor's descendants, the result can be a
            // sibling view with a click listener rather than the text's own parent.
            for (View part = root; part != null; part = part.getParent() instanceof View ? (View) part.getParent() : null) {
                View listener = listener(part);
                if (listener != null) {
                    return listener;
                }
            }
        }
        // If there is no match here, the children are searched in order and the first hit wins.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = tappable(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View listener(View view) {
        // Visibility is not checked, and the view itself is tried before its children in
        // depth-first order.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = listener(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown texts of a dialog. */
    static List<String> texts(Dialog dialog) {
        return Phone.texts(dialog.getWindow().getDecorView());
    }

    /** The button the app bar shows for a menu item. */
    static View menuButton(View root, int id) {
        if (root instanceof androidx.appcompat.view.menu.ActionMenuItemView
                && ((androidx.appcompat.view.menu.ActionMenuItemView) root).getItemData().getItemId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = menuButton(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The item of the app bar's menu (the toolbar the activity set as its action bar). */
    static MenuItem menuItem(View root, int id) {
        // Only a visible Toolbar is asked for the item. An invisible Toolbar's children are still
        // walked below. The item is returned whether or not it is shown, so callers can assert
        // isVisible.
        if (root instanceof Toolbar && root.getVisibility() == View.VISIBLE) {
            MenuItem item = ((Toolbar) root).getMenu().findItem(id);
            if (item != null) {
                return item;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                MenuItem found = menuItem(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
