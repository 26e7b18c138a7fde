/*
 * Drives a window-insets animation one frame at a time. On each ValueAnimator update, it pushes
 * the animator's fraction into the callback's animation and reads back the interpolated progress.
 * It then builds an insets snapshot where each type selected by typeMask is offset between
 * startInsets and endInsets, while other types keep their start values. The snapshot is dispatched
 * to the view together with the single callback.
 */
package app.internal;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.Collections;

public final class InsetsAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final CancelClickListener callback;
    public final InsetsSnapshot endInsets;
    public final InsetsSnapshot startInsets;
    public final int typeMask;
    public final View view;

    public InsetsAnimationListener(CancelClickListener callback, InsetsSnapshot startInsets, InsetsSnapshot endInsets, int typeMask, View view) {
        this.callback = callback;
        this.startInsets = startInsets;
        this.endInsets = endInsets;
        this.typeMask = typeMask;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        CancelClickListener listener = this.callback;
        listener.animation.setFraction(animatedFraction);
        float progress = listener.animation.getInterpolatedFraction();
        PathInterpolator interpolator = MediaSize.interpolator;
        int sdkInt = Build.VERSION.SDK_INT;
        InsetsSnapshot start = this.startInsets;
        // API 30 and above, API 29, and older levels each get their own builder, each constructed
        // from the start insets.
        BackgroundDoneRunnable builder = sdkInt >= 30 ? new BuilderApi30(start) : sdkInt >= 29 ? new BuilderApi29(start) : new BuilderLegacy(start);
        // Walks every inset type bit; animated types are moved toward the end insets by the remaining fraction.
        for (int type = 1; type <= 256; type <<= 1) {
            if ((this.typeMask & type) == 0) {
                builder.setInsets(type, start.getInsets(type));
            } else {
                graphics.InsetValues from = start.getInsets(type);
                graphics.InsetValues to = this.endInsets.getInsets(type);
                float remaining = 1.0f - progress;
                // Each edge offset is (from - to) * (1 - progress), rounded by adding 0.5 and
                // truncating. For example, left going from 100 to 20 at progress 0.25 gives 80 *
                // 0.75 = 60, and 60.5 truncates to 60.
                builder.setInsets(type, InsetsSnapshot.inset(from, (int) ((((float) (from.left - to.left)) * remaining) + 0.5d), (int) ((((float) (from.top - to.top)) * remaining) + 0.5d), (int) ((((float) (from.right - to.right)) * remaining) + 0.5d), (int) ((((float) (from.bottom - to.bottom)) * remaining) + 0.5d)));
            }
        }
        MediaSize.dispatchProgress(this.view, builder.build(), Collections.singletonList(this.callback));
    }
}
