/*
 * Two-phase teardown of an overlay inside a MainActivity container, chained through the two
 * constructors. Phase 0 fades the overlay to alpha 0 over 300 ms and, when the fade ends, runs a
 * phase 1 instance. That instance removes the view and then schedules MainStartupTask mode 3. Only
 * argument order tells the constructors apart.
 */
package app.callbacks;

import com.belvifen.mifistatut.MainActivity;

// Phase 0 fades the overlay out, phase 1 removes it from its container.
public final class ViewRemovalRunnable implements Runnable
{
    public final int phase;
    public final MainActivity activity;
    public final android.view.View overlay;
    public final android.widget.FrameLayout container;
    /**
     * The order (overlay, container) selects phase 0; (container, overlay) selects phase 1.
     */
    public ViewRemovalRunnable(MainActivity activity, android.view.View overlay, android.widget.FrameLayout container) {
        phase = 0;
        this.activity = activity; this.overlay = overlay; this.container = container;
    }

    public ViewRemovalRunnable(MainActivity activity, android.widget.FrameLayout container, android.view.View overlay) {
        phase = 1;
        this.activity = activity; this.container = container; this.overlay = overlay;
    }

    @Override
    public final void run() {
        switch (phase) {
            case 0: {
                MainActivity a = activity;
                android.view.View o = overlay;
                android.widget.FrameLayout c = container;
                // If the activity is finishing or destroyed, the fade is skipped, and so are the
                // removal and the startup task.
                if (a.isFinishing() || a.isDestroyed()) return;
                // withEndAction runs phase 1 only when the animation ends normally; a cancelled
                // fade removes nothing.
                o.animate().alpha(0f).setDuration(300)
                    .withEndAction(new ViewRemovalRunnable(a, c, o))
                    .start();
                break;
            }
            case 1: {
                MainActivity a = activity;
                android.widget.FrameLayout c = container;
                android.view.View o = overlay;
                // Any removal exception is swallowed, so the startup task is still scheduled.
                try { c.removeView(o); } catch (Exception ignored) {}
                // MainStartupTask mode 3 runs on the main looper 600 ms after removal.
                new android.os.Handler(android.os.Looper.getMainLooper())
                    .postDelayed(new MainStartupTask(a, 3), 600);
                break;
            }
        }
    }
}
