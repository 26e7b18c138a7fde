/*
 * Seeks the shared AudioPlayer.player only when the user drags the bar. Programmatic progress
 * updates are ignored, so the periodic tick causes no seeks. Touch start and stop do nothing.
 */
package app.main;

import android.widget.SeekBar;

public final class SeekListener implements SeekBar.OnSeekBarChangeListener {

	@Override
	public final void onProgressChanged(SeekBar s, int p, boolean user) {
		if (user && AudioPlayer.player != null) AudioPlayer.player.seekTo(p);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar s) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar s) {
	}
}
