/*
 * Forwards a tap on a shortcut button to the activity's handleShortcut, passing the button and
 * message given at construction.
 */
package app.callbacks;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvifen.mifistatut.MainActivity;

// ==========================================
// Écouteur de clic des raccourcis
// ==========================================
public final class MainFabClickListener implements View.OnClickListener {
    private final int action;
    private final MainActivity activity;
    private final String message;
    private final FloatingActionButton fab;

    public MainFabClickListener(MainActivity activity, String message, FloatingActionButton fab, int action) { this.action = action; this.activity = activity; this.message = message; this.fab = fab; }
    /**
     * These action codes exist, but every case below, default included, makes the same call, so
     * the action value never changes what a tap does.
     */
    static final int ASHTAG = 0, ANHTAG = 1, GPTAG = 2, AITAG = 3, IASTUTTAG = 4, IAFRTAG = 5, ARTAG = 6, GEMINITAG = 7;

    @Override
    public void onClick(View v) {
        // To give a code its own behaviour, edit its case; changing only the default leaves the
        // eight named codes on handleShortcut.
        switch(action){
            case ASHTAG: activity.handleShortcut(fab, message); break;
            case ANHTAG: activity.handleShortcut(fab, message); break;
            case GPTAG: activity.handleShortcut(fab, message); break;
            case AITAG: activity.handleShortcut(fab, message); break;
            case IASTUTTAG: activity.handleShortcut(fab, message); break;
            case IAFRTAG: activity.handleShortcut(fab, message); break;
            case ARTAG: activity.handleShortcut(fab, message); break;
            case GEMINITAG: activity.handleShortcut(fab, message); break;
            default: activity.handleShortcut(fab, message); break;
        }
    }
}
