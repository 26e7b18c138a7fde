/*
 * MediaPlayer error listener for the story preview: it reports the error code under a fixed tag
 * and shows a short toast.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.widget.Toast;

import app.main.BugReporter;
import app.main.Strings;

import com.belvifen.mifistatut.StoryCreatorActivity;

public final class StoryErrorListener implements MediaPlayer.OnErrorListener {
    public final StoryCreatorActivity activity;

    public StoryErrorListener(final StoryCreatorActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onError(final MediaPlayer player, final int what, final int extra) {
        StoryCreatorActivity activity = this.activity;
        BugReporter.report("story.preview", new Exception("MediaPlayer " + what));
        Toast.makeText(activity, Strings.localize("L'aperçu ne peut pas s'afficher pour le moment."), Toast.LENGTH_SHORT).show();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
