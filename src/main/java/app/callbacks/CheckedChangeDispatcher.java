/*
 * Installed on a CompoundButton, it calls the stored BooleanCallback's onResult with isChecked on
 * each check change and ignores the button argument.
 */
package app.callbacks;

import android.widget.CompoundButton;

// Forwards switch state changes to a BooleanCallback.
public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set from the constructor's second argument; 0 and every other value lead to the same
     * onResult(isChecked) call.
     */
    public final int mode;
    public final BooleanCallback listener;

    public CheckedChangeDispatcher(BooleanCallback listener, int c) {
        this.mode = c;
        this.listener = listener;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0: {
                listener.onResult(isChecked);
                break;
            }
            default: {
                listener.onResult(isChecked);
                break;
            }
        }
    }
}
