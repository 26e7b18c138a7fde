package app.main;

public final class MediaInfo {
    public int     width;       // largeur en pixels
    public int     height;      // hauteur en pixels
    public long    durationMs;  // durée en millisecondes
    public int orientation;
    public String label = "";
    public float   scale;
    public float getAspectRatio() {       // rapport W/H
        // Returns 0 when height is not positive. Otherwise, for example, 1920×1080 gives about
        // 1.78.
        return height > 0 ? ((float) width / height) : 0f;
    }
    public boolean isValid(){ return width > 0 && height > 0; }
    /**
     * Formats as "1920×1080" using the multiplication sign.
     */
    public String getSizeLabel(){ return width + "\u00d7" + height; }
}
