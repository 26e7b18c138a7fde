package app.callbacks;

import android.app.Dialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import app.status.ui.DialogDismissRunnable;

import com.belvifen.mifistatut.HiddenFilesActivity;

import java.util.Objects;

/**
 * Gesture detector that enables swipe-up/down navigation and swipe-down-to-close
 * in the fullscreen viewer dialog.
 */
public final class SwipeDismissListener extends GestureDetector.SimpleOnGestureListener {

    public final HiddenFileViewer pager;
    public final View view;

    public SwipeDismissListener(HiddenFileViewer pager, View view) {
        this.pager = pager;
        this.view = view;
    }

    /**
     * A fling counts only when it moves more than 120 px vertically and faster than 150 px/s.
     * Horizontal motion is ignored.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float diffY = e2.getY() - e1.getY();
        if (Math.abs(diffY) > 120 && Math.abs(velocityY) > 150) {
            // A swipe up (negative diff) moves forward, but the first int in pager.currentIndex never
            // goes past the last index of the activity's file list.
            if (diffY < 0 && ((int[]) pager.currentIndex)[0] < ((HiddenFilesActivity) pager.activity).files.size() - 1) {
                ((int[]) pager.currentIndex)[0]++;
                pager.run();
            } else if (diffY > 0 && ((int[]) pager.currentIndex)[0] > 0) {
                ((int[]) pager.currentIndex)[0]--;
                pager.run();
            } else if (diffY > 0 && ((int[]) pager.currentIndex)[0] == 0) {
                // Swipe down pour fermer
                ViewPropertyAnimator animator = view.animate().alpha(0f).scaleX(0.85f).scaleY(0.85f).setDuration(200);
                Dialog dialog = (Dialog) pager.dialog;
                Objects.requireNonNull(dialog);
                // The dialog is dismissed only after the 200 ms fade-and-shrink animation has
                // finished.
                animator.withEndAction(new DialogDismissRunnable(dialog, 6)).start();
            }
            // Any qualifying fling is consumed, even when the index is already at a bound and
            // nothing changes.
            return true;
        }
        return false;
    }
}
