/*
 * Holds one entry's display name, source and target paths and expiry provider. It also has a
 * mutable enabled flag, true by default, and a last-update time that starts at 0.
 */
package app.main;

public final class MediaEntry {
    public final String displayName;
    public final String sourcePath;
    public final String targetPath;
    public boolean enabled = true;
    public long lastUpdated = 0L;
    public final ExpiryProvider expiryProvider;

    public MediaEntry(String displayName, String sourcePath, String targetPath, ExpiryProvider expiryProvider) {
        this.displayName = displayName;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.expiryProvider = expiryProvider;
    }
}
