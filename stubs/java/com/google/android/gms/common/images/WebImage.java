package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Stand-in for Google Play services' web image, as used in Cast media metadata (see
 * com.google.android.gms.cast.MediaMetadata).
 */
public final class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
