package com.oz.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oz.api.OZAPI2;
import com.oz.mobile.util.Prefs;
import com.oz.stubs.backend.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * What the phone does around the app, for the start command and the tests: starts the backend
 * stand-in on loopback and points the app's host setting at it, launches the launcher activity
 * from the launcher intent, opens each activity the app starts, lets the main looper and the
 * app's background work run, and reads what is on screen.
 */
public final class Phone {

    private Phone() {
    }

    public static BackendStub startBackend() throws IOException {
        // The seed's schedule lies around the time of the run: the phone keeps the time of a zone
        // where it is now about midday, so the slots fall on the days the tests read at any hour.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00",
                12 - (int) (System.currentTimeMillis() / 3600000 % 24))));
        BackendStub backend = BackendStub.start(0);
        System.setProperty("oz.api.hostname", backend.getBaseUrl());
        // the stand-in's stream host speaks plain http
        System.setProperty("oz.hls.https", "false");
        OZAPI2.hostname = backend.getBaseUrl();
        return backend;
    }

    /** Leaves the account signed in as an earlier sign-in would: its token saved in Prefs. */
    public static void signedIn(String email, String password) {
        Prefs.get().setAccessToken(OZAPI2.createAccessToken(email, password));
        Prefs.get().setUserEmail(email);
    }

    /**
     * Points the app's realtime setting (oz.pusher.host, oz.pusher.port) at the backend's realtime
     * stand-in and, as a new process would, gives OZPusherManager a fresh client with no channels.
     */
    public static void startRealtime(BackendStub backend) throws ReflectiveOperationException {
        System.setProperty("oz.pusher.host", backend.getRealtime().getHost());
        System.setProperty("oz.pusher.port", String.valueOf(backend.getRealtime().getPort()));
        com.oz.mobile.util.OZPusherManager manager = com.oz.mobile.util.OZPusherManager.INSTANCE;
        manager.disconnect();
        for (String name : new String[] {"userPusherChannel", "channelPusherChannel", "pendingEvent"}) {
            java.lang.reflect.Field field = manager.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(manager, null);
        }
        manager.authenticate();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the activity the launcher intent names, as the home screen does. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return open(intent);
    }

    /** Launches the app without a saved token and taps the guest's "Log in": the sign-in screen. */
    public static Activity signInScreen() {
        launch();
        tap(follow(), "Log in");
        return follow();
    }

    /** Launches the app without a saved token and taps the guest's burger: the portal of clubs. */
    public static Activity portal() {
        launch();
        follow().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        return follow();
    }

    /** Creates, starts, resumes and shows the activity the intent names. */
    public static Activity open(Intent intent) {
        Activity activity = build(intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the activity the intent names, then the phone turns: the system builds it anew from what it saved. */
    public static Activity openAndTurn(Intent intent) {
        ActivityController<? extends Activity> controller = build(intent).setup();
        settle();
        Activity activity = controller.recreate().get();
        settle();
        return activity;
    }

    private static ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start another activity and opens it; null when none came. */
    public static Activity follow() {
        Intent next = waitForStartedActivity();
        return next == null ? null : open(next);
    }

    /** The next intent the app started, copied through a Parcel as a phone hands it on; null when none came. */
    public static Intent waitForStartedActivity() {
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (next[0] == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            next[0].writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(Phone.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Runs the main looper and gives background work time, until the condition holds (30 s at most). */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets queued work on the main looper and in the background run for a moment. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The first shown text view with this text, or null. */
    public static TextView text(View root, String text) {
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

    /** Waits for the text to show, then taps it (or the nearest view around it that takes taps). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The same, inside one part of the screen. */
    public static void tap(View root, String text) {
        until(() -> text(root, text) != null);
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("Not on screen: " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The texts of the visible text views, top to bottom. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible text views under the view, top to bottom. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
