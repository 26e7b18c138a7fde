/*
 * Declares three no-argument callbacks that an implementer receives: cancel, hide and show.
 */
package app.internal;

public interface ActionCallbacks {
    void onCancel();

    void onHide();

    void onShow();
}
