/*
 * Converts the watched field's text to upper case after each edit, using the default locale.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps the premium code field in capitals as it is typed (e.g. "ws-abcd" becomes "WS-ABCD"). */
public final class PremiumCodeTextWatcher implements TextWatcher {
    public final EditText input;

    public PremiumCodeTextWatcher(EditText input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String upper = s.toString().toUpperCase();
        // Text that is already upper case is left untouched, which also ends the cycle after this
        // watcher's own replacement.
        if (!upper.equals(s.toString())) {
            // The watcher is detached around its own edit, so replace does not call
            // afterTextChanged again while it runs.
            input.removeTextChangedListener(this);
            s.replace(0, s.length(), upper);
            input.addTextChangedListener(this);
        }
    }
}
