package com.oz.mobile.util.imageTransformations;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The round, ringed picture of a player's collection (OZSeriesEpisodesListView). */
@RunWith(RobolectricTestRunner.class)
public class BorderedCircleTransformTest {

    /** Glide pools the picture it handed in once the round one is made, so the picture must stay usable. */
    @Test
    public void thePictureGlideHandsInIsLeftToGlide() {
        LruBitmapPool pool = new LruBitmapPool(8 << 20);
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Bitmap square = Bitmap.createBitmap(wide, 0, 0, 200, 200);
        for (Bitmap picture : new Bitmap[] {wide, square}) {
            assertEquals(200, new BorderedCircleTransform().transform(pool, picture, 100, 100).getWidth());
            pool.put(picture);
        }
    }
}
