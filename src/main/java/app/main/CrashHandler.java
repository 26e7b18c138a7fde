/*
 * Uncaught-exception handler that stores the crash as a fatal report and then passes it on to the
 * handler it wraps.
 */
package app.main;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        // Failures here are swallowed, so the wrapped handler always receives the exception.
        try {
            // Rapport fatal : enregistré sans délai anti-doublon.
            BugReporter.enqueueReport("CRASH:" + thread.getName(), ex, true);
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }
}
