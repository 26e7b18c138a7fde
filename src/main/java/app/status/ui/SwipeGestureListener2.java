/*
 * Turns vertical flings in the preview into navigation over the grid adapter's items. A fling up
 * moves the shared index position[0] forward and a fling down moves it back, and each is followed
 * by showCurrent. A fling down at the first item instead shrinks and fades the content and
 * dismisses the dialog when the 200 ms animation ends.
 */
package app.status.ui;

import android.app.Dialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import app.player.BackgroundTask;

import java.util.Objects;

public final class SwipeGestureListener2 extends GestureDetector.SimpleOnGestureListener {
    public final StatusGridAdapter adapter;
    public final int[] position;
    public final Runnable showCurrent;
    public final View contentView;
    public final Dialog dialog;

    public SwipeGestureListener2(StatusGridAdapter statusGridAdapter, int[] iArr, BackgroundTask backgroundTask, View view, Dialog dialog) {
        this.adapter = statusGridAdapter;
        this.position = iArr;
        this.showCurrent = backgroundTask;
        this.contentView = view;
        this.dialog = dialog;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        StatusGridAdapter statusGridAdapter = this.adapter;
        float y = motionEvent2.getY() - motionEvent.getY();
        // Both thresholds must be exceeded: more than 120 px of vertical travel and more than 150
        // px/s of vertical speed. For example, a start at 500 and an end at 300 gives -200, which
        // is an upward fling.
        if (Math.abs(y) <= 120.0f || Math.abs(f2) <= 150.0f) {
            return false;
        }
        int[] iArr = this.position;
        Runnable runnable = this.showCurrent;
        if (y < 0.0f) {
            if (iArr[0] < statusGridAdapter.items.size() - 1) {
                iArr[0] = iArr[0] + 1;
                runnable.run();
            }
        } else if (iArr[0] > 0) {
            iArr[0] = iArr[0] - 1;
            runnable.run();
        } else {
            View view = this.contentView;
            ViewPropertyAnimator animator = view.animate().alpha(0.0f).scaleX(0.85f).scaleY(0.85f).setDuration(200);
            Dialog dialog = this.dialog;
            Objects.requireNonNull(dialog);
            animator.withEndAction(new DialogDismissRunnable(dialog, 1)).start();
        }
        // Any fling past the thresholds is consumed, even at the last item where nothing moves.
        return true;
    }
}
