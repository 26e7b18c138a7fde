/*
 * Reacts to global layout passes according to kind. For the two menu popups, while the popup is
 * showing and its window's Y is false, it calls e() on the windows if the anchor is still shown,
 * and dismisses the popup otherwise. For kind 2, it applies the spinner's text direction and
 * alignment to F, then unregisters itself so it runs once. For any other kind, it checks the
 * anchor's visible rectangle and either calls s() then e(), or dismisses.
 */
package app.popup;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.l2_2;
import androidx.appcompat.widget.s0_2;
import androidx.appcompat.widget.v0_2;

import java.util.Iterator;

public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;

    public GlobalLayoutHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 0:
                NestedMenuPopup popup = (NestedMenuPopup) target;
                // Acts only when the popup is showing, has at least one entry, and the first
                // entry's window Y is false; the size check keeps get(0) from throwing on an empty
                // list.
                if (popup.isShowing() && popup.popupEntries.size()>0 && !((PopupEntry) popup.popupEntries.get(0)).window.Y) {
                    View anchor = popup.shownAnchorView;
                    // A missing or hidden anchor closes the whole popup; otherwise every entry's
                    // window gets e().
                    if (anchor == null || !anchor.isShown()) {
                        popup.dismiss();
                    } else {
                        Iterator it = popup.popupEntries.iterator();
                        while (it.hasNext()) {
                            ((PopupEntry) it.next()).window.e();
                        }
                    }
                }
                break;
            case 1:
                SingleMenuPopup menuPopup = (SingleMenuPopup) target;
                if (menuPopup.isShowing()) {
                    l2_2 window = menuPopup.popupWindow;
                    if (!window.Y) {
                        View anchor = menuPopup.shownAnchorView;
                        if (anchor == null || !anchor.isShown()) {
                            menuPopup.dismiss();
                        } else {
                            window.e();
                        }
                    }
                }
                break;
            case 2:
                v0_2 spinner = (v0_2) target;
                // Text direction and alignment are passed to F only when a() on the internal popup
                // returns false.
                if (!spinner.getInternalPopup().a()) {
                    int textDirection = spinner.getTextDirection();
                    int textAlignment = spinner.getTextAlignment();
                    spinner.F.m(textDirection, textAlignment);
                }
                // Unregistering makes this a one-time callback after the first layout pass.
                ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
                break;
            default:
                s0_2 popupWindow = (s0_2) target;
                boolean visible = false;
                View anchor = popupWindow.h0;
                // f0 receives the anchor's visible rectangle; a detached anchor, or one with no
                // visible area, leads to dismiss.
                if (anchor.isAttachedToWindow() && anchor.getGlobalVisibleRect(popupWindow.f0)) {
                    visible = true;
                }
                if (visible) {
                    popupWindow.s();
                    popupWindow.e();
                } else {
                    popupWindow.dismiss();
                }
                break;
        }
    }
}
