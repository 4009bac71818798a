package com.oz.host;

import com.segment.analytics.Analytics;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The host's part of a start: on a phone each start of the app is a new process, while Robolectric
 * keeps static state between the apps it creates. Before each app is created this drops Segment's
 * process-wide clients, which OZApp.onCreate builds once per process.
 * Registered in META-INF/services.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    /** Segment's class can't be loaded before the first app has set up the main looper. */
    private static boolean appCreated;

    @Override
    public void onSetupApplicationState() {
        if (!appCreated) {
            appCreated = true;
            return;
        }
        try {
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
