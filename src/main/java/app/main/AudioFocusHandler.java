/*
 * Reacts to audio focus changes. A full or transient loss posts a DispatchTask with code 6 to the
 * main thread. A duckable loss lowers MediaPlayback.player to a quarter of its volume, and gaining
 * focus restores full volume. Any other focus value is ignored.
 */
package app.main;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

	@Override
	public final void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				new Handler(Looper.getMainLooper()).post(new DispatchTask(6));
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// A player in a bad state throws from setVolume; the exception is swallowed so a
				// focus change never crashes.
				try {
					if (MediaPlayback.player != null) MediaPlayback.player.setVolume(0.25f, 0.25f);
				} catch (Exception ignored) {
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				try {
					if (MediaPlayback.player != null) MediaPlayback.player.setVolume(1f, 1f);
				} catch (Exception ignored) {
				}
				break;
		}
	}
}
