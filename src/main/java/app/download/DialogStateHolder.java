package app.download;

/** Only the type of the null handed to DownloadDialogState's constructor. */
public final class DialogStateHolder {
    private DialogStateHolder() {
    }
}
