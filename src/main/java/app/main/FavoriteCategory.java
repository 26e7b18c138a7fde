package app.main;

/** A favorites category: stored key, emoji and label (name is the label shown in messages). */
public final class FavoriteCategory {
    public final String key;
    public final String icon;
    public final String label;
    public final String name;

    public FavoriteCategory(String key, String icon, String label) {
        this.key = key;
        this.icon = icon;
        this.label = label;
        this.name = label;
    }
}
