/*
 * An animator listener that makes the target visible when a show animation starts and hides it
 * only when a hide animation ends, so the view stays on screen for the whole animation in either
 * direction.
 */
package app.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {

    public final boolean visible;
    public final View target;

    public VisibilityAnimatorListener(boolean visible, View target) {
        this.visible = visible;
        this.target  = target;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        if (visible) target.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // INVISIBLE rather than GONE keeps the view's layout space, so hiding it does not shift
        // its neighbours.
        if (!visible) target.setVisibility(View.INVISIBLE);
    }
}
