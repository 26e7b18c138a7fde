/*
 * Routes view attach and detach callbacks by kind to one of three targets. For kinds 0 and 1
 * (NestedMenuPopup and SingleMenuPopup), only detach does anything: it removes the popup's global
 * layout listener from its stored tree observer, then unregisters this handler from the view. For
 * any other kind, the target is an AccessibleIconLayout. Attach registers a touch exploration
 * adapter around the layout's listener, and detach removes one. Both steps run only when the
 * layout has both a listener and an accessibility manager.
 */
package app.popup;

import android.view.View;
import android.view.ViewTreeObserver;

import accessibility.TouchExplorationListenerAdapter;
import textfield.AccessibleIconLayout;
import viewcompat.ViewSupport;

import java.util.WeakHashMap;

public final class AttachStateHandler implements View.OnAttachStateChangeListener {
    /**
     * Selects the behaviour: 0 for NestedMenuPopup, 1 for SingleMenuPopup, any other value for
     * AccessibleIconLayout.
     */
    public final int kind;
    /**
     * Each callback casts this to the type its kind expects, so a mismatched kind and target fails
     * with ClassCastException.
     */
    public final Object target;

    public AttachStateHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                AccessibleIconLayout layout = (AccessibleIconLayout) target;
                // Reading the static makes sure the class is initialised.
                int mode = AccessibleIconLayout.defaultMode;
                // Nothing is registered unless both the listener and the accessibility manager
                // exist.
                if (layout.touchExplorationListener == null || layout.accessibilityManager == null) {
                    return;
                }
                WeakHashMap viewMap = ViewSupport.viewMap;
                // Registration depends on the layout itself being attached; the view v passed in
                // is not consulted.
                if (layout.isAttachedToWindow()) {
                    layout.accessibilityManager.addTouchExplorationStateChangeListener(
                            new TouchExplorationListenerAdapter(layout.touchExplorationListener));
                    break;
                }
                break;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (kind) {
            case 0:
                NestedMenuPopup nestedPopup = (NestedMenuPopup) target;
                ViewTreeObserver viewTreeObserver = nestedPopup.treeObserver;
                if (viewTreeObserver != null) {
                    // A tree observer that is no longer alive cannot be used, so the current one
                    // is taken from the detaching view before the listener is removed.
                    if (!viewTreeObserver.isAlive()) {
                        nestedPopup.treeObserver = v.getViewTreeObserver();
                    }
                    nestedPopup.treeObserver.removeGlobalOnLayoutListener(nestedPopup.globalLayoutListener);
                }
                // Removing itself means the cleanup runs on the first detach only.
                v.removeOnAttachStateChangeListener(this);
                break;
            case 1:
                SingleMenuPopup menuPopup = (SingleMenuPopup) target;
                ViewTreeObserver viewTreeObserver2 = menuPopup.treeObserver;
                if (viewTreeObserver2 != null) {
                    if (!viewTreeObserver2.isAlive()) {
                        menuPopup.treeObserver = v.getViewTreeObserver();
                    }
                    menuPopup.treeObserver.removeGlobalOnLayoutListener(menuPopup.globalLayoutListener);
                }
                v.removeOnAttachStateChangeListener(this);
                break;
            default:
                AccessibleIconLayout layout = (AccessibleIconLayout) target;
                // Reading the static makes sure the class is initialised.
                int mode = AccessibleIconLayout.defaultMode;
                if (layout.touchExplorationListener == null || layout.accessibilityManager == null) {
                    return;
                }
                // Mirrors the registration done on attach, under the same null checks.
                layout.accessibilityManager.removeTouchExplorationStateChangeListener(
                        new TouchExplorationListenerAdapter(layout.touchExplorationListener));
                break;
        }
    }
}
