/*
 * A click listener that runs the Runnable it was built with. All three switch branches do the
 * same, so the clicked view and the mode have no effect on the outcome.
 */
package app.callbacks;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    private final Runnable action;
    private final int mode;

    public RunnableClickListener(Runnable action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.action.run();
                return;
            case 1:
                this.action.run();
                return;
            default:
                this.action.run();
                return;
        }
    }
}
