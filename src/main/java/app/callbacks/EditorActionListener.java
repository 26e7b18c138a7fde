/*
 * Routes a text field's keyboard action to one of two activities: mode 0 calls checkCode on a
 * ComingSoonActivity, and any other mode calls verifyPin on a PasswordActivity.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.widget.TextView;

import com.belvifen.mifistatut.ComingSoonActivity;
import com.belvifen.mifistatut.PasswordActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity target;
    /**
     * The activity passed in must match the mode, because onEditorAction casts it; a mismatch
     * throws ClassCastException.
     */
    public EditorActionListener(androidx.appcompat.app.AppCompatActivity act, int c) { this.mode = c; this.target = act; }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
        switch (mode) {
            // Returning true marks every editor action as consumed, whatever actionId or key event
            // arrived.
            case 0:  ((ComingSoonActivity) target).checkCode(); return true;
            default: ((PasswordActivity) target).verifyPin(); return true;
        }
    }
}
