package app.main;

import android.graphics.Bitmap;

import androidx.media3.common.OverlaySettings;
import androidx.media3.common.util.Assertions;
import androidx.media3.effect.BitmapOverlay;
import androidx.media3.effect.StaticOverlaySettings;

/**
 * Overlay bitmap dont l'opacité décroît linéairement de 1 à 0 sur la durée donnée.
 */
public final class AlphaFadeFrame extends BitmapOverlay {

    public final Bitmap bitmap;
    public final long durationUs;

    public AlphaFadeFrame(Bitmap bitmap, long durationMs) {
        this.bitmap   = bitmap;
        // The duration is given in ms and stored in µs, the unit of the presentation time, so 800
        // becomes 800000.
        this.durationUs = durationMs * 1000L;
    }

    @Override
    public final Bitmap getBitmap(long presentationTimeUs) {
        return bitmap;
    }

    @Override
    public final OverlaySettings getOverlaySettings(long presentationTimeUs) {
        // The factor falls linearly from 1. For example, it is 0.5 at 400 ms of 800. Past the
        // duration it is clamped to 0 so it never goes negative.
        float factor = 1f - (float) presentationTimeUs / durationUs;
        if (factor < 0f) factor = 0f;

        Assertions.checkArgument(0f <= factor, "alphaScale needs to be greater than or equal to zero.");
        return new StaticOverlaySettings.Builder()
                .setAlphaScale(factor)
                .setBackgroundFrameAnchor(0f, 0f)
                .setOverlayFrameAnchor(0f, 0f)
                .setScale(1f, 1f)
                .setRotationDegrees(0f)
                .setHdrLuminanceMultiplier(1f)
                .build();
    }
}
