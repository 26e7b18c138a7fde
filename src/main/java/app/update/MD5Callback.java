package app.update;

/** Told on the UI thread when a background step is done. */
public interface MD5Callback {
    void onComplete();
}
