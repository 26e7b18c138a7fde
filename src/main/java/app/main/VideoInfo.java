/*
 * Plain holder for stream details filled by VideoUtils.readVideoInfo.
 */
package app.main;

public final class VideoInfo {
    public boolean hasVideo;
    public int height;
    public String videoMime = "";
    public int width;
    public int rotation;
    public String audioMime = "";
}
