package com.oz.mobile.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.oz.host.Phone;

import org.robolectric.RuntimeEnvironment;

/** Finds what a user sees on the channel screens and taps it. */
final class Screen {

    private Screen() {
    }

    /** The item of the app bar's menu (the toolbar the activity set as its action bar). */
    static android.view.MenuItem menuItem(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof androidx.appcompat.widget.Toolbar) {
            android.view.MenuItem item = ((androidx.appcompat.widget.Toolbar) root).getMenu().findItem(id);
            if (item != null) {
                return item;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.MenuItem found = menuItem(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the channel screen's page (tab) of that fragment class. */
    static View page(Activity activity, Class<?> type) {
        for (androidx.fragment.app.Fragment fragment
                : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No page " + type.getSimpleName());
    }

    static boolean shows(Activity activity, String text) {
        return Phone.texts(activity).contains(text);
    }

    /** Taps the picture of the card (its R.id.card) in the list row that shows this text. */
    static void tapCard(View root, String text) {
        row(root, text).findViewById(com.oz.eon.R.id.card).performClick();
        Phone.settle();
    }

    /** The list row that shows this text. */
    static View row(View root, String text) {
        Phone.until(() -> Phone.text(root, text) != null);
        View row = Phone.text(root, text);
        if (row == null) {
            throw new AssertionError("Not on screen: " + text);
        }
        while (!(row.getParent() instanceof android.widget.AdapterView
                || row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The next activity the app started, without opening it; null when none. */
    static Intent started() {
        Phone.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the signed-in start on the channel screen. */
    static Activity channelScreen() {
        return channelScreen("ada@example.com", "goal2026");
    }

    /** The same, signed in as that account. */
    static Activity channelScreen(String email, String password) {
        Phone.signedIn(email, password);
        Phone.launch();
        Activity channel = Phone.follow();
        Phone.until(() -> shows(channel, "Search"));
        return channel;
    }
}
