/*
 * Handles two kinds of clicks in one class, chosen by the constructor. Mode 0, built for the
 * folder dialog, deletes the adapter's selected media from a studio folder and passes the removed
 * paths to the fragment. It then refreshes both grids, saves, and closes the dialog once the
 * folder is empty. Mode 1, for a voice-note row, drives the static AudioPlayer state, where one
 * row plays at a time as tracked by AudioPlayer.currentIndex.
 */
package app.media;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvifen.mifistatut.Models.StudioFolder;

import app.util.ViewUtils;
import app.main.AudioPlayer;
import app.main.BugReporter;
import app.main.PlaybackErrorListener;
import app.main.PlayerPreparedListener;
import app.main.Strings;
import app.status.ui.FolderMediaAdapter;

import java.io.File;
import java.util.Collections;

public final class StudioClickListener implements View.OnClickListener {

    public final int mode;
    public final int position;
    public final Object label;
    public final Object bar;
    public final Object container;
    public final Object file;
    public final Object host;

    /**
     * Reuses the generic fields: label holds the fragment, bar the adapter, container the folder,
     * file the button and host the dialog.
     */
    public StudioClickListener(StudioFragment studioFragment, FolderMediaAdapter imageAdapter, StudioFolder folder, ImageButton button, int adapterPosition, Dialog dialog) {
        mode = 0;
        position = adapterPosition;
        label = studioFragment;
        bar = imageAdapter;
        container = folder;
        file = button;
        host = dialog;
    }

    /**
     * Row-playback constructor; position is this row's index, compared against
     * AudioPlayer.currentIndex.
     */
    public StudioClickListener(int position, TextView label, SeekBar bar, LinearLayout container, File file, Activity host) {
        mode = 1;
        this.position = position;
        this.label = label;
        this.bar = bar;
        this.container = container;
        this.file = file;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            // Toggles one audio row: pause if it is playing, resume if it is paused, otherwise
            // stop the old player and load this file. If the index matches but no player exists
            // or it is still preparing, the click does nothing.
            default:
                Activity activity = (Activity) host;
                if (AudioPlayer.currentIndex == position && AudioPlayer.player != null && AudioPlayer.player.isPlaying()) {
                    AudioPlayer.player.pause();
                    ViewUtils.setPlayingState((TextView) label, false);
                }
                else if (AudioPlayer.currentIndex == position && AudioPlayer.player != null && AudioPlayer.player == AudioPlayer.preparedPlayer) {
                    AudioPlayer.player.start();
                    ViewUtils.setPlayingState((TextView) label, true);
                    // Removing the old tick first keeps two progress loops from updating the seek
                    // bar at once.
                    if (AudioPlayer.progressTask != null) AudioPlayer.mainHandler.removeCallbacks(AudioPlayer.progressTask);
                    final SeekBar seekBar = (SeekBar) bar;

                    AudioPlayer.progressTask = new app.tasks.PeriodicUiTick(19, seekBar);
                    AudioPlayer.mainHandler.post(AudioPlayer.progressTask);
                }
                else if (AudioPlayer.currentIndex != position) {
                    // Resets every sibling row under the container's parent: the second child of
                    // each row is hidden, and when the first child is a LinearLayout, its last
                    // child is set to not playing if it is a TextView.
                    LinearLayout wrapper = (LinearLayout) ((LinearLayout) container).getParent();
                    if (wrapper != null) {
                        for (int i = 0; i < wrapper.getChildCount(); i++) {
                            View child = wrapper.getChildAt(i);
                            if (child instanceof LinearLayout) {
                                LinearLayout row = (LinearLayout) child;
                                if (row.getChildCount() >= 2) row.getChildAt(1).setVisibility(View.GONE);
                                if (row.getChildCount() >= 1 && row.getChildAt(0) instanceof LinearLayout) {
                                    LinearLayout header = (LinearLayout) row.getChildAt(0);
                                    // For a header with no children the index is -1;
                                    // ViewGroup.getChildAt then returns null, and the instanceof
                                    // check skips it.
                                    View lastChild = header.getChildAt(header.getChildCount() - 1);
                                    if (lastChild instanceof TextView) ViewUtils.setPlayingState((TextView) lastChild, false);
                                }
                            }
                        }
                    }

                    // Stopping first ends the previous row's playback before this row claims
                    // currentIndex.
                    AudioPlayer.stop();
                    AudioPlayer.currentIndex = position;
                    final SeekBar seekBar = (SeekBar) bar;
                    seekBar.setVisibility(View.VISIBLE);
                    try {
                        AudioPlayer.player = new MediaPlayer();
                        final MediaPlayer player = AudioPlayer.player;
                        player.setDataSource(((File) file).getAbsolutePath());
                        final TextView tv = (TextView) label;
                        player.setOnPreparedListener(new PlayerPreparedListener(player, seekBar, tv));
                        player.setOnCompletionListener(new PlaybackCompletionListener(tv, 1, seekBar));
                        player.setOnErrorListener(new PlaybackErrorListener(player, tv, seekBar, activity));
                        // The listeners are attached before prepareAsync, so the prepared,
                        // completion and error callbacks all reach this row's views.
                        player.prepareAsync();
                    } catch (Exception e) {
                        BugReporter.report("vocal.play", e);
                        AudioPlayer.stop();
                        seekBar.setVisibility(View.GONE);
                        Toast.makeText(activity, Strings.get("Ce vocal ne peut pas être lu pour le moment."), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 0:
                StudioFragment f = (StudioFragment) label;
                FolderMediaAdapter adapter = (FolderMediaAdapter) bar;
                StudioFolder folder = (StudioFolder) container;
                ImageButton button = (ImageButton) file;
                Dialog dialog = (Dialog) host;
                // 1. Remove selected paths from the live folder
                final java.util.ArrayList<Integer> sortedPositions = new java.util.ArrayList<Integer>(adapter.selectedPositions);
                // Removing from the highest index down keeps the lower indexes valid: selections
                // {1, 3} remove index 3 and then 1, while ascending order would remove the wrong
                // item second.
                Collections.sort(sortedPositions, Collections.reverseOrder());
                java.util.ArrayList<String> deletedPaths = new java.util.ArrayList<String>();
                // pos is an unboxed int, so remove(int) deletes by index and returns the path.
                for (int pos : sortedPositions) {
                    deletedPaths.add(folder.getImages().remove(pos));
                }

                // 2. Hand the removed paths to the fragment
                f.processPickedMedia(deletedPaths);

                // 3. Clear selection state
                adapter.selectedPositions.clear();
                adapter.notifyDataSetChanged();
                button.setVisibility(View.GONE);

                // 4. Update the main studio grid
                f.folderAdapter.notifyItemChanged(position);

                // 5. Save folders
                f.saveFolders();

                // 6. If folder is now empty, close the dialog
                if (folder.getImages().isEmpty()) {
                    dialog.dismiss();
                    Toast.makeText(f.requireContext(), "Dossier vide", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
