/*
 * Click handler that sets a shared result flag, closes a sheet dialog and then runs an optional
 * follow-up action; both switch branches take these same three steps in the same order, whatever
 * the mode.
 */
package app.callbacks;

import app.ui.SheetDialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final SheetDialog dialog;
    public final int mode;
    public final Runnable onDismiss;
    /**
     * One-element array owned by the caller; only slot 0 is written, and the caller keeps the same
     * array, so it can read the flag after the click.
     */
    public final boolean[] resultFlags;

    public DialogDismissClickListener(boolean[] resultFlags, SheetDialog dialog, Runnable onDismiss, int i) {
        this.mode = i;
        this.resultFlags = resultFlags;
        this.dialog = dialog;
        this.onDismiss = onDismiss;
    }

    @Override
    public final void onClick(View v) {
        boolean[] flags = this.resultFlags;
        SheetDialog dialog = this.dialog;
        Runnable onDismiss = this.onDismiss;
        switch (this.mode) {
            case 0:
                // The flag is set before dismiss(), so anything that reacts to the dismissal
                // already finds it true.
                flags[0] = true;
                dialog.dismiss();
                if (onDismiss != null) {
                    onDismiss.run();
                }
                return;
            default:
                flags[0] = true;
                dialog.dismiss();
                if (onDismiss != null) {
                    onDismiss.run();
                }
                return;
        }
    }
}
