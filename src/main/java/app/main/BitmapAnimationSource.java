package app.main;

import android.graphics.Bitmap;
import android.util.Pair;

import k1.AnimationFrame;
import k1.FrameTransform;

public final class BitmapAnimationSource extends AnimationFrame {
    public final Bitmap bitmap;

    public BitmapAnimationSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public final FrameTransform getTransform(long time) {
        Float zero = Float.valueOf(0.0f);
        Pair.create(zero, zero);
        Pair.create(zero, zero);
        Float one = Float.valueOf(1.0f);
        Pair.create(one, one);
        return new FrameTransform(0.9f, Pair.create(Float.valueOf(0.95f), Float.valueOf(-0.95f)), Pair.create(one, Float.valueOf(-1.0f)), Pair.create(Float.valueOf(0.25f), Float.valueOf(0.25f)), 0.0f, 1.0f);
    }
}
