/*
 * A Glide bitmap transformation: transform cuts the centered square out of the source and paints
 * it through a clamped BitmapShader as an anti-aliased circle onto a bitmap taken from the pool.
 * equals, hashCode and the disk cache key depend only on the class and the fixed ID, so every
 * instance counts as the same transformation for Glide's caches.
 */
package com.oz.mobile.util.imageTransformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops to a centered circle. The output size comes from the source and ignores outWidth and
 * outHeight.
 */
public class CircleTransform extends BitmapTransformation {
    private static final String ID = "oz.mobile.transformations.CircleTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For example, a 300×200 source gives size 200, x 50 and y 0, which keeps the middle
        // 200×200 square.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // ARGB_8888 has an alpha channel, so the corners outside the drawn circle can stay
        // transparent.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // createBitmap can return the source itself when the crop covers the whole bitmap, so only
        // a separate copy is recycled and the bitmap Glide passed in is left untouched.
        if (squared != source) {
            squared.recycle();
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
