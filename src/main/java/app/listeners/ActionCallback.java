package app.listeners;

/** Reloads a list from scratch. */
public interface ActionCallback {
    void reload();
}
