package com.oz.host;

import com.google.android.gms.cast.framework.CastContext;
import com.google.firebase.auth.FirebaseAuth;
import com.oz.api.OZDataSingleton2;
import com.oz.mobile.data.OZDataStore;
import com.oz.mobile.data.OZDataStore2;
import com.oz.mobile.util.Prefs;
import com.segment.analytics.Analytics;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The host's part of a start: on a phone each start of a newly installed app is a new process,
 * while Robolectric keeps static state between the apps it creates. Before each app is created
 * this sets the process-wide state back to what a new process has: the app's session
 * (OZDataSingleton2), its Prefs instance, its data stores, the sign-in stand-in's user, the Cast
 * stand-in's context, and
 * Segment's clients, which OZApp.onCreate builds once per process.
 * Registered in META-INF/services.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    /** Segment's class can't be loaded before the first app has set up the main looper. */
    private static boolean appCreated;

    @Override
    public void onSetupApplicationState() {
        try {
            set(OZDataSingleton2.class, "instance", null, null);
            set(Prefs.class, "sUniqueInstance", null, null);
            set(OZDataStore2.class, "momentsAreMuted", null, true);
            set(OZDataStore.class, "outputMenuPosition", null, 0);
            set(FirebaseAuth.class, "currentUser", FirebaseAuth.getInstance(), null);
            set(CastContext.class, "sharedInstance", null, null);
            if (!appCreated) {
                appCreated = true;
                return;
            }
            set(Analytics.class, "singleton", null, null);
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, String name, Object owner, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
