package app.main;

import android.graphics.Bitmap;
import android.util.Pair;

/**
 * Overlay bitmap dont l'opacité décroît linéairement de 1 à 0 sur la durée donnée.
 */
public final class AlphaFadeFrame extends k1.b_2 {

    public final Bitmap bitmap;
    public final long durationMs;

    public AlphaFadeFrame(Bitmap bitmap, long durationSeconds) {
        this.bitmap   = bitmap;
        // The duration is given in seconds and stored in ms, so 3 becomes 3000.
        this.durationMs = durationSeconds * 1000L;
    }

    @Override
    public final Bitmap a() {
        return bitmap;
    }

    @Override
    public final k1.c1_2 b(long msSinceFrameStart) {
        // The factor falls linearly from 1. For example, it is 0.5 at 1500 ms of 3000. Past the
        // duration it is clamped to 0 so it never goes negative.
        float factor = 1f - (float) msSinceFrameStart / durationMs;
        if (factor < 0f) factor = 0f;

        com.bumptech.glide.d_2.a("alphaScale needs to be greater than or equal to zero.", 0f <= factor);
        return new k1.c1_2(
                factor,
                Pair.create(0f, 0f),
                Pair.create(0f, 0f),
                Pair.create(1f, 1f),
                0f, 1f
        );
    }
}
