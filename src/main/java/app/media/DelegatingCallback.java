/*
 * Acts differently depending on the target passed in. As a refresh listener it reloads the
 * fragment chosen by mode, and as an intent handler it starts the intent from a settings activity.
 * Mode and target must match, because each branch casts the target to one fixed type.
 */
package app.media;

import android.content.Intent;

import com.belvifen.mifistatut.SettingsActivity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.events.ActionCallback;
import app.main.IntentHandler;

public final class DelegatingCallback implements ActionCallback, IntentHandler, SwipeRefreshLayout.OnRefreshListener {
    public final int mode;
    public final Object target;

    public DelegatingCallback(int type, Object activity) {
        this.mode = type;
        this.target = activity;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Here the target must be a SettingsActivity whatever the mode. The result comes back to
        // that activity under request code 502.
        SettingsActivity activity = (SettingsActivity) this.target;
        activity.startActivityForResult(intent, 502);
    }

    /**
     * Relance le chargement de l'écran cible selon le mode.
     */
    @Override
    public void onRefresh() {
        if (this.mode == 0) {
            VideosFragment3 videosFragment = (VideosFragment3) this.target;
            videosFragment.loadVideos();
        } else if (this.mode == 1) {
            FavoritesFragment favoritesFragment = (FavoritesFragment) this.target;
            favoritesFragment.loadFiles();
        } else if (this.mode == 2) {
            HiddenFilesFragment hiddenFilesFragment = (HiddenFilesFragment) this.target;
            // Hidden files reload only when needsAuth is true. Otherwise the spinner started by
            // the swipe is stopped at once.
            if(hiddenFilesFragment.needsAuth) {
                hiddenFilesFragment.loadFiles();
            }else{
                hiddenFilesFragment.swipeRefresh.setRefreshing(false);
            }
        } else if (this.mode == 3) {
            SavedFilesFragment2 savedFilesFragment = (SavedFilesFragment2) this.target;
            // needsReload is cleared before reloading, the same order the fragment's own onResume
            // uses.
            savedFilesFragment.needsReload = false;
            savedFilesFragment.reloadFiles();
        } else if (this.mode == 28) {
            ((SavedFilesFragment) this.target).loadFiles();
        } else {
            // Any mode other than 0 to 3 and 28 falls through to VideosFragment2.
            VideosFragment2 videosFragment = (VideosFragment2) this.target;
            videosFragment.loadVideos();
        }
    }
}
