/*
 * Listens for checkbox changes and runs the given SelectionSummaryUpdater whenever the checked
 * state changes. Both mode branches run the same action, and the new state is not passed on.
 */
package app.main;

import android.widget.CompoundButton;

public final class CheckedRunnableListener implements CompoundButton.OnCheckedChangeListener {
	public final int mode;
	public final Runnable action;

	public CheckedRunnableListener(SelectionSummaryUpdater action, int mode) {
		this.mode = mode;
		this.action = action;
	}

	@Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (mode) {
			case 0:
				action.run();
				break;
			default:
				action.run();
				break;
		}
	}

}
