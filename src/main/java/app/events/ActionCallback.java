package app.events;

/** Something that reloads its list. */
public interface ActionCallback {
    default void onReload() {
    }
}
