/*
 * Dismisses a sheet dialog when run as a posted or callback action. Modes 1, 2 and 3 also change
 * the app language through Strings.setLanguage.
 */
package app.callbacks;

import app.main.Strings;
import app.ui.SheetDialog;

public final class DialogDismissRunnable implements Runnable {
    public final int mode;

    public DialogDismissRunnable(SheetDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    public final SheetDialog dialog;

    @Override
    public final void run() {
        // Every mode dismisses the dialog. Only modes 1 to 3 do anything more, and all other
        // values, including 4 to 9, behave like mode 0.
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                break;
            case 1:
                this.dialog.dismiss();
                // Mode 1 passes an empty code, mode 2 passes fr and mode 3 passes en. In each case
                // the dialog is closed before the language switch.
                Strings.setLanguage("");
                break;
            case 2:
                this.dialog.dismiss();
                Strings.setLanguage("fr");
                break;
            case 3:
                this.dialog.dismiss();
                Strings.setLanguage("en");
                break;
            case 4:
                this.dialog.dismiss();
                break;
            case 5:
                this.dialog.dismiss();
                break;
            case 6:
                this.dialog.dismiss();
                break;
            case 7:
                this.dialog.dismiss();
                break;
            case 8:
                this.dialog.dismiss();
                break;
            case 9:
                this.dialog.dismiss();
                break;
            default:
                this.dialog.dismiss();
                break;
        }
    }
}
