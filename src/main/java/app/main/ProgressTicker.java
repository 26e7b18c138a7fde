/*
 * Self-reposting ticker that, while running[0] is true, reports tickHolder[0] as progress every
 * 700 ms. Its message names two videos in mode 0 and three videos in any other mode.
 */
package app.main;

import android.os.Handler;

public final class ProgressTicker implements Runnable {
    public final boolean[] running;
    public final DownloadCallback listener;
    public final int[] tickHolder;
    public final Handler handler;
    public final int mode;

    public ProgressTicker(boolean[] running, DownloadCallback listener, int[] ticks, Handler handler, int mode) {
        this.running = running;
        this.listener = listener;
        this.tickHolder = ticks;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                if (running[0]) {
                    if (listener != null)
                        listener.onHttpError(tickHolder[0], Strings.localize("Analyse des trois vidéos…"));
                    int tick = tickHolder[0];
                    // The tick climbs by one per run and holds at 14. A start of 2 reaches 14
                    // after twelve runs, about 8.4 s.
                    if (tick < 14) {
                        tick++;
                        tickHolder[0] = tick;
                    }
                    handler.postDelayed(this, 700L);
                }
                break;
            case 0:
                // Once running[0] is cleared elsewhere, the next run posts nothing and the loop
                // ends.
                if (running[0]) {
                    if (listener != null)
                        listener.onHttpError(tickHolder[0], Strings.localize("Analyse des deux vidéos…"));
                    int tick = tickHolder[0];
                    if (tick < 14) {
                        tick++;
                        tickHolder[0] = tick;
                    }
                    handler.postDelayed(this, 700L);
                }
        }
    }
}
