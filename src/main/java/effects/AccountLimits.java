/*
 * Blurs an image for Glide by drawing it into a tiny pooled bitmap with filtering, then stretching
 * that back to the output size. Instances are interchangeable: equals, hashCode and the fixed
 * disk-cache key treat them as one transformation, so cached results are shared.
 */
package effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Blur for the story background preview: the image is shrunk to 1/24 and stretched back with
 * filtering, the same blur the exported frames get.
 */
public final class AccountLimits extends BitmapTransformation {
    private static final byte[] KEY = "effects.AccountLimits.blur24".getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The floor of 8 matters for small outputs: 1080x1920 gives 45x80, but 120x96 would give
        // 5x4 and becomes 8x8.
        int lowW = Math.max(8, outWidth / 24);
        int lowH = Math.max(8, outHeight / 24);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap small = pool.get(lowW, lowH, Bitmap.Config.ARGB_8888);
        new Canvas(small).drawBitmap(toTransform, null, new Rect(0, 0, lowW, lowH), paint);
        Bitmap out = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(small, null, new Rect(0, 0, outWidth, outHeight), paint);
        // The intermediate goes back to the pool; only out is handed to Glide.
        pool.put(small);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccountLimits;
    }

    @Override
    public int hashCode() {
        return AccountLimits.class.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(KEY);
    }
}
