/*
 * A click listener that dismisses the dialog it was built with. Every mode value, listed or not,
 * takes a branch that does only that, so mode never changes the outcome.
 */
package app.callbacks;

import android.view.View;


public final class DialogDismissListener implements View.OnClickListener {
    /**
     * Used only to pick a switch branch. Any int is accepted.
     */
    private final int mode;
    private final android.app.Dialog dialog;

    /**
     * The dialog must be non-null, since each branch calls dismiss on it without checking.
     */
    public DialogDismissListener(android.app.Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            case 3:
                this.dialog.dismiss();
                return;
            case 4:
                this.dialog.dismiss();
                return;
            case 5:
                this.dialog.dismiss();
                return;
            case 6:
                this.dialog.dismiss();
                return;
            case 7:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
