/*
 * Lifecycle callback whose behaviour depends on type: type 0 reacts to activities whose simple
 * class name is MainActivity, while any other type watches one target activity for being stopped.
 * Callbacks used by neither type do nothing.
 */
package app.main;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.util.AppUtils;

public final class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
    public final int type;
    public final ComponentCallbacks2 target;

    public ActivityWatcher(ComponentCallbacks2 componentCallbacks2, int type) {
        this.type = type;
        this.target = componentCallbacks2;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    /**
     * Type 0 empties UiQueue.queue when a MainActivity is destroyed, holding the UiQueue class
     * lock while clearing; matching by simple name accepts a MainActivity from any package.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        switch (this.type) {
            case 0:
                if ("MainActivity".equals(activity.getClass().getSimpleName())) {
                    boolean resumed = UiQueue.resumed;
                    synchronized (UiQueue.class) {
                        UiQueue.queue.clear();
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Type 0 hands each resumed MainActivity to AppUtils.onMainActivityResumed.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        switch (type) {
            case 0:
                if ("MainActivity".equals(activity.getClass().getSimpleName())) {
                    AppUtils.onMainActivityResumed(activity);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * For types other than 0, when the target itself stops and MediaPlayback.backgroundEnabled is
     * false, DispatchTask(6) is posted to the main looper instead of running inline.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        switch (type) {
            case 0:
                return;
            default:
                if (activity == (Activity) target && !MediaPlayback.backgroundEnabled) {
                    new Handler(Looper.getMainLooper()).post(new DispatchTask(6));
                }
                return;
        }
    }
}
