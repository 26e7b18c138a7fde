/*
 * Guards a dialog's confirm action behind a checkbox: the listener keeps the checkbox, dialog and
 * action from its constructor and reads the box again on every click.
 */
package app.callbacks;

import android.view.View;
import android.widget.CheckBox;

/**
 * Closes the dialog and runs the action, but only once the checkbox is ticked.
 */
public final class CheckBoxClickListener implements View.OnClickListener {

    public final CheckBox     checkBox;
    public final android.app.Dialog dialog;
    public final Runnable          action;
    public final int               mode;

    public CheckBoxClickListener(CheckBox cb, android.app.Dialog d, Runnable a, int m) {
        checkBox = cb; dialog = d; action = a; mode = m;
    }

    @Override
    public final void onClick(View v) {
        // Whatever the mode, a click with the box unticked does nothing. Once it is ticked, the
        // dialog is dismissed before the action runs, so the action starts with the dialog already
        // gone.
        switch (mode) {
            case 0:
                if (checkBox.isChecked()) {
                    dialog.dismiss();
                    action.run();
                }
                break;
            default:
                if (checkBox.isChecked()) {
                    dialog.dismiss();
                    action.run();
                }
                break;
        }
    }
}
