package app.callbacks;

import app.model.StatusItem;

// Receives a status item.
public interface ResultCallback {
    /**
     * Implementations get the resulting status item through this single method.
     */
    void onResult(StatusItem item);
}
