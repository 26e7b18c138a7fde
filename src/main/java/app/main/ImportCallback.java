/*
 * Receives an import's outcome: a result with path, name and category, or a failure message,
 * followed by a finish notice.
 */
package app.main;

public interface ImportCallback {
    void onResult(String path, String name, String category);
    void onFailure(String error);
    void onFinished();
}
