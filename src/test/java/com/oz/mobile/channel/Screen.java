package com.oz.mobile.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.oz.host.Phone;

import org.robolectric.RuntimeEnvironment;

/** Finds what a user sees on the channel screens and taps it. */
final class Screen {

    private Screen() {
    }

    /** The first shown text view with this text, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** The shown texts inside a part of the screen. */
    static java.util.List<String> texts(View root) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static boolean shows(Activity activity, String text) {
        return Phone.texts(activity).contains(text);
    }

    /** Waits for the text to show, then taps it (or the nearest view around it that takes taps). */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The same, inside one part of the screen. */
    static void tap(View root, String text) {
        Phone.until(() -> text(root, text) != null);
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("Not on screen: " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        view.performClick();
        Phone.settle();
    }

    /** Taps the picture of the card (its R.id.card) in the list row that shows this text. */
    static void tapCard(View root, String text) {
        row(root, text).findViewById(com.oz.eon.R.id.card).performClick();
        Phone.settle();
    }

    /** The list row that shows this text. */
    static View row(View root, String text) {
        Phone.until(() -> text(root, text) != null);
        View row = text(root, text);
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
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        Phone.until(() -> shows(channel, "Search"));
        return channel;
    }
}
