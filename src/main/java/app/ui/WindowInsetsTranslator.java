/*
 * Moves a view vertically in step with an inset animation: only the first running item that
 * includes the IME type is used, and the view's translation is interpolated between
 * translationOffset and 0 by that item's interpolated fraction.
 */
package app.ui;

import android.view.View;
import android.view.WindowInsets;

import app.internal.AnimationItem;
import app.internal.InsetsAnimation;
import app.math.MathUtils;

import java.util.List;

public final class WindowInsetsTranslator {
    public final int[] locationBuffer = new int[2];
    public final View view;
    public int translationOffset;
    public int scrollOffset;
    public WindowInsets lastInsets;

    public WindowInsetsTranslator(View view) {
        this.view = view;
    }

    public final void applyInsetsAnimation(InsetsAnimation animation, List<AnimationItem> items) {
        for (AnimationItem item : items) {
            int typeMask = item.impl.getTypeMask();
            // 8 = IME insets type
            if ((typeMask & 8) != 0) {
                int start = translationOffset;
                float target = MathUtils.lerp(item.impl.getInterpolatedFraction(), start, 0);
                view.setTranslationY(target);
                break;
            }
        }
    }
}
