/*
 * Receives what a download reports: text messages, exceptions, the path of a saved file, and HTTP
 * error codes with their message.
 */
package app.main;

public interface DownloadCallback {
    void onMessage(final String message);
    void onException(final Exception e);
    void onFileSaved(final String filePath);
    void onHttpError(final int responseCode, final String message);
}
