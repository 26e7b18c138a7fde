/*
 * Runnable that calls onFinished on its callback whatever its action code, so the finish notice
 * can be run from any executor or handler.
 */
package app.main;

public final class RunnableDispatcher implements Runnable {
    public final int action;
    public final ImportCallback target;

    public RunnableDispatcher(ImportCallback importCallback, int action) {
        this.action = action;
        this.target = importCallback;
    }

    @Override
    public final void run() {
        this.target.onFinished();
    }
}
