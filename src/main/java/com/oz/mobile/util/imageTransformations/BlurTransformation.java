/*
 * Glide transformation that blurs an image. transform copies the incoming bitmap, runs
 * RenderScript's intrinsic blur over the copy with mRadius, and writes the blurred pixels back
 * into that copy. Two instances with the same radius count as the same transformation for Glide's
 * memory and disk caches.
 */
package com.oz.mobile.util.imageTransformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs the whole bitmap with RenderScript's intrinsic blur. equals, hashCode and the disk cache
 * key all include mRadius.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "oz.mobile.transformations.BlurTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * Used by the one-argument constructor. ScriptIntrinsicBlur accepts radii above 0 up to 25, so
     * 25 is the strongest blur, and values outside that range make setRadius throw.
     */
    private int mRadius = 25;
    private Context context;

    public BlurTransformation(Context context) {
        // Only the application context is kept, so a transformation held by Glide keeps no
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    public BlurTransformation(Context context, int radius) {
        mRadius = radius;
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return -1222626851 + mRadius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Works on a mutable ARGB_8888 copy because the U8_4 blur element expects four bytes per
        // pixel. outWidth and outHeight are ignored, so the copy keeps the source size.
        Bitmap bmp = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        // Each call creates and destroys its own RenderScript context and allocations, so nothing
        // carries over between calls.
        RenderScript rs = RenderScript.create(context);

        final Allocation input = Allocation.createFromBitmap(rs, bmp, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        script.setInput(input);
        script.setRadius(mRadius);
        script.forEach(output);

        output.copyTo(bmp);
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();

        return bmp;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key is the id bytes followed by the radius as text, for example "25".
        messageDigest.update(ID_BYTES);
        messageDigest.update(String.valueOf(mRadius).getBytes(Charset.forName("UTF-8")));
    }
}
