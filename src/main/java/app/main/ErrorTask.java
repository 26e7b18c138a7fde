package app.main;

/**
 * Runnable that passes a stored Exception to a DownloadCallback's onException when run, so an
 * error can be posted to another thread. Both branches behave the same: whatever the kind, a null
 * callback makes the run do nothing.
 */
public final class ErrorTask implements java.lang.Runnable {
    public final DownloadCallback callback;
    public final Exception error;
    public final int kind;

    public ErrorTask(DownloadCallback downloadCallback, Exception exception, int i) {
        this.kind = i;
        this.callback = downloadCallback;
        this.error = exception;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                if (this.callback != null) {
                    this.callback.onException(this.error);
                }
                break;
            default:
                if (this.callback != null) {
                    this.callback.onException(this.error);
                    break;
                }
                break;
        }
    }
}
