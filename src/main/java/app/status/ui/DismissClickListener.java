/*
 * A click handler that animates a view away and leaves the actual dismissal to a
 * DialogDismissRunnable that runs when the animation ends. The listener's own kind only picks the
 * runnable's kind. Because the view and the dialog are fixed at construction, one instance serves
 * exactly one dialog.
 */
package app.status.ui;

import android.app.Dialog;
import android.view.View;

/**
 * OnClickListener that fades and shrinks a view over 200 ms, then dismisses a Dialog.
 *
 * view = the view to animate, dialog = the Dialog to dismiss at the end.
 */
public final class DismissClickListener implements View.OnClickListener {

    public final int kind;
    public final View view;
    public final Dialog dialog;

    public DismissClickListener(View view, Dialog dialog, int kind) {
        this.kind = kind;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Kinds map to runnable kinds: 0 to 0, 1 to 2, 2 to 4, anything else to 5. All four of
        // those runnable kinds dismiss unconditionally, so no path here reaches the isShowing
        // check.
        switch (kind) {
            case 0: {
                View view = this.view;
                Dialog dialog = this.dialog;
                // The end action runs only if the animation finishes normally. If another
                // animation on the same view cancels it, the dialog stays open.
                view.animate().alpha(0f).scaleX(0.85f).scaleY(0.85f).setDuration(200)
                        .withEndAction(new DialogDismissRunnable(dialog, 0)).start();
                break;
            }
            case 1: {
                View view = this.view;
                Dialog dialog = this.dialog;
                view.animate().alpha(0f).scaleX(0.85f).scaleY(0.85f).setDuration(200)
                        .withEndAction(new DialogDismissRunnable(dialog, 2)).start();
                break;
            }
            case 2: {
                View view = this.view;
                Dialog dialog = this.dialog;
                view.animate().alpha(0f).scaleX(0.85f).scaleY(0.85f).setDuration(200)
                        .withEndAction(new DialogDismissRunnable(dialog, 4)).start();
                break;

            }
            default: {
                View view = this.view;
                Dialog dialog = this.dialog;
                view.animate().alpha(0f).scaleX(0.85f).scaleY(0.85f).setDuration(200)
                        .withEndAction(new DialogDismissRunnable(dialog, 5)).start();
                break;
            }
        }
    }
}
