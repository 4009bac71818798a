package com.oz.host;

import android.app.Activity;

import com.oz.stubs.backend.BackendStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the backend stand-in on loopback, lets Robolectric
 * create OZApp from the manifest, launches the launcher activity from the launcher intent as a
 * phone would, follows the screens it opens, and shows what is on screen.
 * Not a test: surefire runs it only when it is named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Phone.startBackend();
        Phone.startRealtime(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Phone.launch();
        for (Activity next = Phone.follow(); next != null; next = Phone.follow()) {
            activity = next;
        }
        File screenshot = Phone.screenshot(activity, new File("target/start/screen.png"));
        System.out.println("== On screen: " + activity.getClass().getName());
        for (String text : Phone.texts(activity)) {
            System.out.println("   " + text);
        }
        System.out.println("== Screenshot: " + screenshot.getAbsolutePath());
    }
}
