/*
 * Holds everything needed to run a task later on a given Handler: a key, the runnable, the delay
 * in milliseconds, a TaskHandle and a DownloadCallback. It only stores these values and schedules
 * nothing itself.
 */
package app.main;

import android.os.Handler;

import app.task.TaskHandle;

public final class DelayedTask {
    public final String key; public final Runnable task;
    public final Handler handler; public final long delayMs;
    public final TaskHandle callback;
    public final DownloadCallback listener;

    /**
     * The task is accepted as a DelayedRunnable but stored as a plain Runnable.
     */
    public DelayedTask(long delayMs, String key, Handler handler,
                       DelayedRunnable task, TaskHandle callback, DownloadCallback listener) {
        this.delayMs = delayMs; this.key = key; this.handler = handler;
        this.task = task; this.callback = callback; this.listener = listener;
    }
}
