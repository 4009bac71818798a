/*
 * Glide transformation that crops an image to a centered square and draws it as a circle inside a
 * white ring. A full-size white disc is drawn first, then the image disc on top, BORDER_RADIUS
 * pixels smaller. equals, hashCode and the cache key treat every instance as the same
 * transformation. The bitmap pool and the requested output size are not used.
 */
package com.oz.mobile.util.imageTransformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class BorderedCircleTransform extends BitmapTransformation {
    private static final String ID = "oz.mobile.transformations.BorderedCircleTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * Ring colour and ring width in pixels; both are static and shared by all instances.
     */
    private static int BORDER_COLOR = Color.WHITE;

    private static int BORDER_RADIUS = 5;

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        // Centered square crop: a 300x200 source gives size 200, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();

        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        // With size 200, r is 100, the white disc has radius 100 and the image disc has radius 95,
        // which leaves a 5-pixel white ring.
        float r = size / 2f;

        Paint border = new Paint();
        border.setColor(BORDER_COLOR);
        border.setAntiAlias(true);
        canvas.drawCircle(r, r, r, border);

        canvas.drawCircle(r, r, r - BORDER_RADIUS, paint);

        // Recycled only after drawing, because the shader reads squared during drawCircle. The
        // source stays Glide's, and createBitmap can return the source itself.
        if (squared != source) {
            squared.recycle();
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BorderedCircleTransform;
    }

    @Override
    public int hashCode() {
        return 1388857540;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The result is always size by size, the shorter side of the input, whatever outWidth and
        // outHeight are.
        return circleCrop(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
