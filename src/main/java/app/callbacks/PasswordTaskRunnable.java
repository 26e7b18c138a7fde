/*
 * Deferred task for the PIN screen. ERROR re-enables the PIN field and restores the prompt, while
 * any other action, OPEN and LOCK included, opens the hidden files.
 */
package app.callbacks;

import app.main.Strings;
import com.belvifen.mifistatut.PasswordActivity;

public final class PasswordTaskRunnable implements Runnable {
    private final int action;
    private final PasswordActivity activity;

    public PasswordTaskRunnable(PasswordActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    static final int OPEN = 0, LOCK = 1, ERROR = 2;

    @Override
    public void run() {
        switch(action){
            case ERROR:
                // The check stops the task from touching views of an activity that is closing;
                // pinInput may also be null, so it is tested too.
                if (activity.isFinishing()) return;
                if (activity.pinInput != null) activity.pinInput.setEnabled(true);
                activity.showStatus(Strings.localize("Entrez votre code PIN"), "#64748B");
                break;

            default:
                activity.openHiddenFiles();
                break;
        }
    }
}
