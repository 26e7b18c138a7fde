/*
 * Stores a status's name, an index and whether it is a video, with fields set once by the
 * constructor.
 */
package app.main;

public final class StatusPathInfo {
    public final String name;
    public final int index;
    public final boolean isVideo;
    public StatusPathInfo(int index, String name, boolean isVideo) {
        this.name = name; this.index = index; this.isVideo = isVideo;
    }
}
