/*
 * Polls a Media3 Transformer export every 500 ms on a handler and reports its progress to a
 * DownloadCallback. A run stops silently once the session is in VideoJoiner.retainedSessions or is
 * no longer in runningSessions. Otherwise it computes a percentage and records in the shared
 * one-element arrays when that value last changed. It then finishes the session, fails it as
 * stalled, or reports progress and reposts itself. The arrays are shared with the creator, so the
 * progress and the time of the last change persist across reposts.
 */
package app.main;

import android.os.Handler;

import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Transformer;

import java.io.File;

public final class ProgressPoller implements Runnable {
    public final Transformer item;
    public final ProgressHolder sessionInfo;
    public final long startTime;
    public final long estimatedDurationMs;
    public final int[] progressHolder;
    public final long[] lastChangeHolder;
    public final String resultPath;
    public final DownloadCallback listener;
    public final Handler handler;

    public ProgressPoller(Transformer item, ProgressHolder sessionInfo, long startTime, long estimatedDurationMs, int[] progressHolder, long[] lastChangeHolder, String resultPath, DownloadCallback listener, Handler handler) {
        this.item = item;
        this.sessionInfo = sessionInfo;
        this.startTime = startTime;
        this.estimatedDurationMs = estimatedDurationMs;
        this.progressHolder = progressHolder;
        this.lastChangeHolder = lastChangeHolder;
        this.resultPath = resultPath;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Transformer session = this.item;
        boolean isRetained;

        synchronized (VideoJoiner.retainedSessions) {
            isRetained = VideoJoiner.retainedSessions.contains(session);
        }

        if (!isRetained) {
            if (VideoJoiner.runningSessions.contains(session)) {
                ProgressHolder status = this.sessionInfo;
                int state = session.getProgress(status);
                long now = System.currentTimeMillis();

                long elapsed = now - this.startTime;
                // getProgress returns 2 when the holder has been filled with a real percentage
                // (progress available in Media3). Only then is status.progress used, and only then
                // can the session be ended here.
                boolean terminal = (state == 2);

                int newProgress;
                if (terminal) {
                    newProgress = status.progress;
                } else if (this.estimatedDurationMs > 0L) {
                    // Without a real percentage, progress is estimated from elapsed time and
                    // capped at 95. With a duration estimate it grows linearly, and the divisor is
                    // at least 5 s. An estimate of 20000 ms with 10 s elapsed gives 50, and an
                    // estimate of 2000 ms with 4 s elapsed gives 4000*100/5000 = 80.
                    long max = Math.max(5000L, this.estimatedDurationMs);
                    newProgress = (int) Math.min(95L, elapsed * 100 / max);
                } else {
                    // With no estimate the curve approaches 95 without reaching it: after 30 s it
                    // is 95 * (1 - e^-1), about 60, and after 60 s about 82.
                    double progress = 1.0D - Math.exp(-elapsed / 30000.0D);
                    newProgress = (int) (95.0D * progress);
                }

                // lastChangeHolder only moves when the percentage changes, so stuckDuration
                // measures how long the value has stayed the same.
                if (newProgress != this.progressHolder[0]) {
                    this.progressHolder[0] = newProgress;
                    this.lastChangeHolder[0] = now;
                }

                long stuckDuration = now - this.lastChangeHolder[0];
                DownloadCallback listener = this.listener;
                Handler handler = this.handler;
                String path = this.resultPath;

                // A real 100 % left unchanged for over 15 s counts as done. The session is
                // retained, removed from the running set and cancelled, and success is reported
                // only if the output file exists and is non-empty.
                if (terminal && newProgress >= 100 && stuckDuration > 15000L) {
                    File output = new File(path);
                    VideoJoiner.retainSession(session);
                    VideoJoiner.runningSessions.remove(session);
                    try {
                        session.cancel();
                    } catch (Exception ignored) {
                    }
                    if (output.exists() && output.length() > 0L) {
                        if (listener != null)
                            listener.onFileSaved(path);
                    } else if (listener != null) {
                        listener.onException(new Exception(Strings.localize("Le fichier n'a pas pu être finalisé.")));
                    }
                } else if (terminal && stuckDuration > 120000L) {
                    VideoJoiner.retainSession(session);
                    VideoJoiner.runningSessions.remove(session);
                    try {
                        session.cancel();
                    } catch (Exception ignored) {
                    }
                    if (listener != null)
                        listener.onException(new Exception(Strings.localize("Traitement bloqué (aucune progression).")));
                } else {
                    String msg = Strings.localize("Calcul en cours...");
                    // Remaining time is extrapolated linearly only above 2 %, which also avoids
                    // dividing by zero. For example, 40 % after 20 s gives 20000*100/40 - 20000 =
                    // 30000 ms, shown as 30 sec, with a floor of 1 sec.
                    if (newProgress > 2) {
                        long remaining = (elapsed * 100 / newProgress) - elapsed;
                        msg = "Temps restant : environ " + Math.max(1L, remaining / 1000L) + " sec";
                    }
                    if (listener != null)
                        listener.onHttpError(newProgress, msg);
                    // Reposts this same instance. Polling ends only through the two branches above
                    // or the membership checks at the top.
                    handler.postDelayed(this, 500L);
                }
            }
        }
    }
}
