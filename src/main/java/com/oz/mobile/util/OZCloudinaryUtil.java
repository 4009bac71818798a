package com.oz.mobile.util;

public class OZCloudinaryUtil {

    private static final String UPLOAD_PATH = "/upload/";

    /**
     * Puts a Cloudinary transformation such as "w_800,q_90,f_auto" into a delivery URL, right
     * after "/upload/". A URL without that segment, or null, is returned as it is.
     */
    public static String transform(String url, String transformation) {
        if (url == null || !url.contains(UPLOAD_PATH)) {
            return url;
        }
        int index = url.indexOf(UPLOAD_PATH) + UPLOAD_PATH.length();
        return url.substring(0, index) + transformation + "/" + url.substring(index);
    }
}
