/*
 * Media3 overlay that draws one fixed bitmap on every frame, scaled to a quarter size at 90%
 * opacity near the bottom-right corner.
 */
package app.main;

import android.graphics.Bitmap;
import android.util.Pair;

import androidx.media3.common.OverlaySettings;
import androidx.media3.effect.BitmapOverlay;
import androidx.media3.effect.StaticOverlaySettings;

public final class BitmapAnimationSource extends BitmapOverlay {
    public final Bitmap bitmap;

    public BitmapAnimationSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final Bitmap getBitmap(long presentationTimeUs) {
        return this.bitmap;
    }

    @Override
    public final OverlaySettings getOverlaySettings(long time) {
        Float zero = Float.valueOf(0.0f);
        Pair.create(zero, zero);
        Pair.create(zero, zero);
        Float one = Float.valueOf(1.0f);
        Pair.create(one, one);
        // Background anchor (0.95, -0.95) with overlay anchor (1, -1) places the overlay's own
        // corner just inside that corner of the frame.
        return new StaticOverlaySettings.Builder().setAlphaScale(0.9f).setBackgroundFrameAnchor(0.95f, -0.95f)
                .setOverlayFrameAnchor(one, -1.0f).setScale(0.25f, 0.25f).setRotationDegrees(0.0f).setHdrLuminanceMultiplier(1.0f).build();
    }
}
