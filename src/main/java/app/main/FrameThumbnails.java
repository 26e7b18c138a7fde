/*
 * Returns a frame near timeUs from a retriever whose data source is already set, scaled by the
 * platform to fit within 48 by 48 pixels.
 */
package app.main;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public abstract class FrameThumbnails {

	public static Bitmap getFrameThumbnail(MediaMetadataRetriever retriever, long timeUs) {
		return retriever.getScaledFrameAtTime(timeUs, 3, 48, 48);
	}
}
