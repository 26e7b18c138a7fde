/*
 * Click handler that builds a ButtonImageLoadRunnable for one status and button. Depending on a
 * flag, it either defers it through MainActivity.runWhenReady or runs it at once.
 */
package app.status.ui;

import android.view.View;
import android.widget.ImageButton;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;

public final class PremiumGateClickListener implements View.OnClickListener {
    public final StatusAdapter owner;
    public final Status status;
    public final ImageButton button;
    public final boolean requiresPremium;

    public PremiumGateClickListener(StatusAdapter owner, Status status, ImageButton button, boolean requiresPremium) {
        this.owner = owner;
        this.status = status;
        this.button = button;
        this.requiresPremium = requiresPremium;
    }

    @Override
    public void onClick(View view) {
        ButtonImageLoadRunnable loadAction = new ButtonImageLoadRunnable(owner, status, button);
        // Deferral happens only when the flag is set and a MainActivity can be found from the
        // owner's context. In every other case, including a null activity, the load runs
        // immediately on the click thread.
        if (requiresPremium) {
            MainActivity activity = StatusAdapter.findMainActivity(owner.context);
            if (activity != null) {
                activity.runWhenReady(loadAction);
                return;
            }
        }
        loadAction.run();
    }
}
