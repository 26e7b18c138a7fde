/*
 * Holds touch-tracking state: an active pointer id and last coordinates (all starting at -1), a
 * VelocityTracker, a velocity, and a two-entry limits array starting at Integer.MAX_VALUE and 0.
 * The constructor only stores the context, the FlingTarget callback and two ModeDispatcher
 * instances made with modes 0 and 1.
 */
package app.internal;

import android.content.Context;
import android.view.VelocityTracker;

public final class SwipeTracker {
    public int activePointerId = -1;
    public final fling.FlingTarget callback;
    public final Context context;
    public int lastX = -1;
    public int lastY = -1;
    public final int[] limits = {Integer.MAX_VALUE, 0};
    public final ModeDispatcher xAxisHandler;
    public final ModeDispatcher yAxisHandler;
    public float velocity;
    public VelocityTracker velocityTracker;

    public SwipeTracker(Context context, fling.FlingTarget callback) {
        ModeDispatcher xHandler = new ModeDispatcher(0);
        ModeDispatcher yHandler = new ModeDispatcher(1);
        this.context = context;
        this.callback = callback;
        this.xAxisHandler = xHandler;
        this.yAxisHandler = yHandler;
    }
}
