/*
 * Runnable for a video cut request; what it does depends on step. Step 0 calls VideoUtils.cutVideo
 * on the calling thread. If the output is valid, it posts a VoiceTask with that path. If not, it
 * deletes the output and posts a copy of itself with step 2 to the main handler. Steps 1 and 2
 * both call VideoUtils.startCut with 720×480 and 0. bounds[0] and bounds[1] are the start and end
 * passed to the cut.
 */
package app.main;

import android.content.Context;

import app.callbacks.VoiceTask;
import app.media.DelegatingCallback;
import app.media.ExportState;

import java.io.File;

public final class CutTask implements Runnable {

	public final int step;
	public final Context context;
	public final String sourcePath;
	public final long[] bounds;
	public final String outputPath;
	public final ExportState callback;

	public CutTask(Context context, String sourcePath, long[] bounds,
			String outputPath, ExportState callback, int step) {
		this.step = step;
		this.context = context;
		this.sourcePath = sourcePath;
		this.bounds = bounds;
		this.outputPath = outputPath;
		this.callback = callback;
	}

	/**
	 * This shorter constructor always gives step 0.
	 */
	public CutTask(Context c, ExportState cb, String src, String out,
			long[] b) {
		this.step = 0;
		this.sourcePath = src;
		this.bounds = b;
		this.outputPath = out;
		this.callback = cb;
		this.context = c;
	}

	@Override
	public final void run() {
		switch (step) {
			case 0:
				ExportState cb = callback;
				Context ctx = context;
				try {
					DelegatingCallback chain =
							new DelegatingCallback(6, cb);
					VideoUtils.cutVideo(sourcePath, bounds[0], bounds[1],
							outputPath, chain);
					// On cancel the partial output is removed and nothing further is posted.
					if (VideoUtils.cancelled) {
						new File(outputPath).delete();
						return;
					}
					if (VideoUtils.isValidVideo(outputPath)) {
						VideoUtils.mainHandler.post(new VoiceTask(cb, 3, outputPath));
						return;
					}
				} catch (Exception e) {
					BugReporter.report("cut.copy", e);
				}
				// Reached when the output fails validation or the cut throws. The retry is posted
				// only if the user has not cancelled.
				new File(outputPath).delete();
				if (!VideoUtils.cancelled)
					VideoUtils.mainHandler.post(new CutTask(ctx, sourcePath,
							bounds, outputPath, cb, 2));
				break;
			case 1:
				VideoUtils.startCut(CutTask.this.context,
						CutTask.this.sourcePath, CutTask.this.bounds,
						CutTask.this.outputPath,
						new int[] { 720, 480 }, 0, callback);
				break;
			default:
				VideoUtils.startCut(CutTask.this.context,
						CutTask.this.sourcePath, CutTask.this.bounds,
						CutTask.this.outputPath,
						new int[] { 720, 480 }, 0, callback);
				break;
		}
	}
}
