/*
 * Runnable that hands a stored message string to a DownloadCallback when run, so the call can be
 * posted to another thread. Kind 1 reports the string through onFileSaved. Kind 0, kind 2 and
 * every other kind wrap it in a new Exception and pass that to onException.
 */
package app.main;

public final class CallbackTask implements java.lang.Runnable {
    public final DownloadCallback callback;
    public final String message;
    public final int kind;

    public CallbackTask(DownloadCallback downloadCallback, String str, int i) {
        this.kind = i;
        this.callback = downloadCallback;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // In the exception kinds a null callback makes the run do nothing. Kind 1 calls the
        // callback with no such check, so it needs a non-null callback.
        switch (this.kind) {
            case 0:
                if (this.callback != null) {
                    this.callback.onException(new Exception(this.message));
                    break;
                }
                break;
            case 1:
                this.callback.onFileSaved(this.message);
                break;
            case 2:
                if (this.callback != null) {
                    this.callback.onException(new Exception(this.message));
                    break;
                }
                break;
            default:
                if (this.callback != null) {
                    this.callback.onException(new Exception(this.message));
                    break;
                }
                break;
        }
    }
}
