package app.status.ui;

/**
 * What a folder card reports its events to: the Studio screen that owns the folders.
 */
public interface OnFolderActionListener {
}
