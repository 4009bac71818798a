package com.oz.host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Arrays;

/**
 * The host's part of an install: a phone grants the permissions that the manifest asks for at
 * install time (INTERNET, ACCESS_NETWORK_STATE), Robolectric grants none until a test does.
 * Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class InstalledPermissionsShadow extends ShadowContextImpl {

    @RealObject
    private Context context;

    @Implementation
    @Override
    protected int checkCallingOrSelfPermission(String permission) {
        return requested(permission) ? PackageManager.PERMISSION_GRANTED
                : super.checkCallingOrSelfPermission(permission);
    }

    @Implementation
    @Override
    protected int checkPermission(String permission, int pid, int uid) {
        return requested(permission) ? PackageManager.PERMISSION_GRANTED
                : super.checkPermission(permission, pid, uid);
    }

    private boolean requested(String permission) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
