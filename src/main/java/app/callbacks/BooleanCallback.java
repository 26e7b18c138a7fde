package app.callbacks;

// Receives a boolean outcome.
public interface BooleanCallback {
    /**
     * GalleryRestoreCallback reads true as success and false as failure.
     */
    void onResult(boolean z);
}
