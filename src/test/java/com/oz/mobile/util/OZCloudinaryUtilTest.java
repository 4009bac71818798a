/*
 * Checks that transform puts the transformation right after the upload segment of a Cloudinary
 * image URL, as in upload/w_800,q_90,f_auto/v1/..., and leaves a URL from another host unchanged.
 */
package com.oz.mobile.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OZCloudinaryUtilTest {

    @Test
    public void transformationGoesRightAfterUpload() {
        assertEquals("https://res.cloudinary.com/demo/image/upload/w_800,q_90,f_auto/v1/posters/a.jpg",
                OZCloudinaryUtil.transform("https://res.cloudinary.com/demo/image/upload/v1/posters/a.jpg", "w_800,q_90,f_auto"));
    }

    @Test
    public void otherUrlsStayAsTheyAre() {
        assertEquals("https://example.org/posters/a.jpg",
                OZCloudinaryUtil.transform("https://example.org/posters/a.jpg", "w_128"));
    }
}
