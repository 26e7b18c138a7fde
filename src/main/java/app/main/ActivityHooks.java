/*
 * Keeps each activity in step with one of two jobs chosen by mode. Mode 0 translates the resumed
 * activity's whole decor view through Strings.applyLocale and keeps translating it after every
 * layout pass. Any other mode uses the shared counter StatusShareHelper.e: it clears the counter
 * on resume, then on stop takes whatever built up in between and charges it to
 * AccountLimits.consume.
 */
package app.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.belvifen.mifistatut.R;

public final class ActivityHooks implements Application.ActivityLifecycleCallbacks {
	public final int mode;

	public ActivityHooks(int mode) {
		this.mode = mode;
	}

	@Override
	public final void onActivityCreated(Activity a, Bundle b) {
	}

	@Override
	public final void onActivityStarted(Activity a) {
	}

	@Override
	public final void onActivityResumed(Activity activity) {
		switch (mode) {
			case 0:
				View rootView = activity.getWindow() == null ? null : activity.getWindow().getDecorView();

				if (rootView != null) {
					Strings.applyLocale(rootView);

					// The tag marks a decor view that already carries the listener, so resuming
					// the same activity again does not stack duplicate layout listeners.
					if (rootView.getTag(R.id.tag_l_listener) == null) {
						// Runs on every global layout, so views added or laid out again after
						// resume are translated too.
						ViewTreeObserver.OnGlobalLayoutListener listener = () -> {
							Strings.applyLocale(rootView);
						};

						rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
						rootView.setTag(R.id.tag_l_listener, listener);
					}
				}
				break;
			default:
				StatusShareHelper.e = 0;
				break;
		}
	}

	@Override
	public final void onActivityPaused(Activity a) {
	}

	@Override
	public final void onActivityStopped(Activity a) {
		switch (mode) {
			case 0:
				break;
			default:
				// The count is read and cleared before consuming, so each count is charged only
				// once; a zero or negative count skips the call.
				int count = StatusShareHelper.e;
				StatusShareHelper.e = 0;

				if (count > 0) AccountLimits.consume(a.getApplicationContext(), count);
				break;
		}
	}

	@Override
	public final void onActivitySaveInstanceState(Activity a, Bundle b) {
	}

	@Override
	public final void onActivityDestroyed(Activity a) {
	}
}
