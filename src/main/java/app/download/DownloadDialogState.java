package app.download;

/** The download-all progress dialog shared by the start button, the loop and the result. */
public final class DownloadDialogState {
    /** Dialog */
    public Object dialog;
    /** AtomicBoolean set by "Annuler" */
    public Object cancelled;
    /** ProgressBar */
    public Object progressBar;
    /** TextView "done / total" */
    public Object statusView;

    public DownloadDialogState(DialogStateHolder holder) {
    }
}
