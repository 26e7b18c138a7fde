/*
 * Turns vertical flings in a preview dialog into moving to the next or previous item or closing
 * the dialog. Three hosts are chosen by mode: 0 for a StatusAdapter2, 1 for a HiddenFilesFragment,
 * and any other value for a VideosFragment2. position is a one-element array shared with the
 * caller, so index changes made here are seen there. An upward fling moves forward and a downward
 * fling moves back.
 */
package app.status.ui;

import android.app.Dialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.media.HiddenFilesFragment;
import app.media.VideosFragment2;
import app.popup.TaskRunnable;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final int[] position;
    public final Object host;
    public final Object callback;
    public final Dialog dialog;
    public final int mode;
    /**
     * host and callback are cast per mode: in mode 0 callback must be a View, and in the other
     * modes a Runnable run after each index change.
     */
    public SwipeGestureListener(Object host, int[] iArr, Object callback, Dialog dialog, int mode) {
        this.mode = mode;
        this.host = host;
        this.position = iArr;
        this.callback = callback;
        this.dialog = dialog;
    }
    /**
     * Always builds mode 2, the VideosFragment2 branch.
     */
    public SwipeGestureListener(VideosFragment2 host, Dialog dialog, int[] iArr, TaskRunnable callback) {
        this.mode = 2;
        this.host = host;
        this.dialog = dialog;
        this.position = iArr;
        this.callback = callback;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float f1, float f2) {
        switch (this.mode) {
            case 0:
                // Mode 0 needs 100 px of vertical travel. A downward fling at the first item fades
                // and shrinks the view over 200 ms before the dismiss runnable runs, and an upward
                // fling at the last item is still consumed.
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dy) > 100.0F) {
                    if (dy < 0.0F && position[0] < ((StatusAdapter2) host).statuses.size() - 1) {
                        ++position[0];
                        StatusAdapter2.animateRemove((StatusAdapter2) host, (View) callback, position[0]);
                    } else if (dy > 0.0F && position[0] > 0) {
                        --position[0];
                        StatusAdapter2.animateRemove((StatusAdapter2) host, (View) callback, position[0]);
                    } else if (dy > 0.0F) {
                        ((View) callback).animate().alpha(0.0F).scaleX(0.85F).scaleY(0.85F).setDuration(200L).withEndAction(new DialogDismissRunnable(
                                dialog, 3)).start();
                    }
                    return true;
                }
                break;
            case 1:
                dy = e2.getY() - e1.getY();
                // Mode 1 uses a 120 px threshold and dismisses directly on a downward fling at the
                // first item.
                if (Math.abs(dy) > 120.0F) {
                    if (dy < 0.0F && position[0] < ((HiddenFilesFragment) host).files.size() - 1) {
                        ++position[0];
                        ((Runnable) callback).run();
                    } else if (dy > 0.0F && position[0] > 0) {
                        --position[0];
                        ((Runnable) callback).run();
                    } else if (dy > 0.0F) {
                        dialog.dismiss();
                    }
                    return true;
                }
                break;
            default:
                dy = e2.getY() - e1.getY();
                // Dismissal is tested first, so any fling more than 150 px down closes the dialog
                // at any position. Between 100 and 150 px down it goes back, so 130 px at position
                // 3 gives 2, and an upward fling at the last item returns false.
                if (dy > 150.0F) {
                    dialog.dismiss();
                    return true;
                } else if (dy < -100.0F && position[0] < ((VideosFragment2) host).items.size() - 1) {
                    ++position[0];
                    ((Runnable) callback).run();
                    return true;
                } else if (dy > 100.0F && position[0] > 0) {
                    --position[0];
                    ((Runnable) callback).run();
                    return true;
                }
                break;
        }
        return false;
    }
}
