/*
 * Minimal contract for showing, dismissing and querying a menu popup and its list.
 */
package app.popup;

import androidx.appcompat.widget.y1_2;

public interface MenuPopup {
    boolean isShowing ();

    void dismiss();

    void show();

    y1_2 getListView ();
}
