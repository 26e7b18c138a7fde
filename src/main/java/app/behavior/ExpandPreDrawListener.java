/*
 * A one-shot pre-draw hook for a view that an ExpandableBehavior controls. On the first pre-draw
 * pass it unregisters itself. If the behavior's field a still equals the targetState captured at
 * construction, it calls the behavior's w with the holder, the view and the holder's O.a. The
 * holder is cast to FloatingActionButton, so it must be one.
 */
package app.behavior;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

public final class ExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final View view;
    public final int targetState;
    public final l7.a_2 fabHolder;

    public ExpandPreDrawListener(ExpandableBehavior behavior, View view,
                          int targetState, l7.a_2 fabHolder) {
        this.behavior    = behavior;
        this.view        = view;
        this.targetState = targetState;
        this.fabHolder  = fabHolder;
    }

    @Override
    public final boolean onPreDraw() {
        // Unregistering first makes the hook run a single time; left registered, it would fire
        // before every frame.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        // Applies the expanded state once, on the first draw, without animation.
        if (behavior.a == targetState)
            behavior.w((View) fabHolder, view, ((FloatingActionButton) fabHolder).O.a, false);
        // Returning false cancels this drawing pass, so the next pass draws the view after the
        // call above.
        return false;
    }
}
