/*
 * Runs one of many click actions chosen by the integer kind, casting target and payload to
 * whatever types that kind expects, so one listener class serves adapters, fragments, activities,
 * dialogs and managers alike. The actions share no state here; each works only on the objects
 * passed in at construction. Kinds 0 to 19 each have their own branch, and any other value falls
 * to the default, which cancels a download dialog. A kind paired with the wrong target or payload
 * type fails with ClassCastException only when the view is clicked.
 */
package app.status.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MediaItem;
import app.download.DownloadDialogState;
import androidx.appcompat.app.AppCompatDialog;
import app.internal.VideoHolder;
import app.main.Action;
import app.main.ClickDispatcher;
import app.main.FavoriteCategory;
import app.main.FavoritesManager;
import app.main.MediaEntry;
import app.main.Strings;
import app.media.AudioViewHolder;
import app.media.HiddenFilesFragment;
import app.media.MediaListAdapter;
import app.media.SavedFilesFragment;
import app.media.StudioFragment;
import app.media.VideosFragment2;
import app.player.EmptyStateHelper;
import app.ui.SheetDialog;
import app.util.ViewUtils;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.Models.StudioFolder;
import com.belvifen.mifistatut.SettingsActivity;
import com.belvifen.mifistatut.StoryViewerActivity;
import com.belvifen.mifistatut.TousTelechargesActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fields are final and set once, so a listener's action and arguments stay fixed after it is
 * attached; the contents of an int[] payload can still change.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;

    /**
     * target is usually the object that acts (adapter, fragment, activity, dialog or manager) and
     * payload the item acted on; each case casts them to its own types at click time.
     */
    public final Object target;
    public final Object payload;

    public ActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;

        switch (kind) {
            case 0:
                StatusGridAdapter adapter = (StatusGridAdapter) target;
                Status status = (Status) payload;
                // Shares the status fixed when the listener was built, unlike kind 1, which looks
                // the status up by position at click time.
                app.main.StatusShareHelper.shareStatus(adapter.context, status);
                break;
            case 1:
                StatusGridAdapter adapter2 = (StatusGridAdapter) target;
                // The position arrives wrapped in an int array and is read from element 0 when
                // clicked; it indexes adapter2.items directly, so a position outside the list
                // throws IndexOutOfBoundsException.
                int[]args2 = (int[]) payload;
                // getClass() on a null reference throws NullPointerException, so this line fails
                // fast when the adapter is missing; later cases repeat the pattern.
                adapter2.getClass();
                int pos2 = args2[0];
                Status status2 = (Status) adapter2.items.get(pos2);
                app.main.StatusShareHelper.shareStatus(adapter2.context, status2);
                break;
            case 2:
                FolderMediaAdapter adapter3 = (FolderMediaAdapter) target;
                RecyclerView.ViewHolder holder3 = (MediaViewHolder) payload;
                adapter3.getClass();
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder has no
                // current position, for instance during a removal animation; the click is then
                // ignored.
                int pos3 = holder3.getAdapterPosition();
                if (pos3 != -1) {
                    EmptyStateHelper listener3 = adapter3.listener;
                    listener3.getClass();
                    Intent i3 = new Intent(((StudioFragment) listener3.owner).requireContext(), StoryViewerActivity.class);
                    // The viewer gets a copy of the folder's image list and starts at the tapped
                    // index, e.g. tapping the third thumbnail passes START_INDEX 2.
                    i3.putStringArrayListExtra("MEDIA_LIST", new ArrayList(((StudioFolder) listener3.first).getImages()));
                    i3.putExtra("START_INDEX", pos3);
                    i3.putExtra("CAPTION", ViewUtils.buildCaption(((StudioFragment) listener3.owner).requireContext(), ((StudioFolder) listener3.first).getName()));
                    ((StudioFragment) listener3.owner).startActivity(i3);
                }
                break;
            case 3:
                StatusAdapter2 adapter4 = (StatusAdapter2) target;
                int[]args4 = (int[]) payload;
                adapter4.getClass();
                int pos4 = args4[0];
                // Same as kind 1, but reads from the statuses list of StatusAdapter2.
                Status status4 = (Status) adapter4.statuses.get(pos4);
                app.main.StatusShareHelper.shareStatus(adapter4.context, status4);
                break;
            case 4:
                StudioAdapter adapter5 = (StudioAdapter) target;
                StudioFolder folder5 = (StudioFolder) payload;
                StudioFragment frag5 = (StudioFragment) adapter5.callback;
                frag5.getClass();
                // The image list is copied before the folder leaves frag5.folders and is then
                // handed to processPickedMedia; the adapter refresh and saveFolders follow so the
                // screen and the stored folders match the new list.
                ArrayList<String> mediaToRestore5 = new ArrayList(folder5.getImages());
                frag5.folders.remove(folder5);
                frag5.processPickedMedia(mediaToRestore5);
                frag5.folderAdapter.notifyDataSetChanged();
                frag5.emptyState.setEmpty(false);
                frag5.saveFolders();
                break;
            case 5:
                AudioManager audioManager6 = (AudioManager) target;
                ProgressBar volumeBar6 = (SeekBar) payload;
                int DEFAULT_INDEX = SavedFilesFragment.DEFAULT_INDEX;
                // Mutes the music stream with no UI flags (last argument 0) and moves the seek bar
                // to 0 to match; nothing happens when no AudioManager was supplied.
                if (audioManager6 != null) {
                    audioManager6.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volumeBar6.setProgress(0);
                }
                break;
            case 6:
                MediaListAdapter adapter7 = (MediaListAdapter) target;
                AudioViewHolder holder7 = (AudioViewHolder) payload;
                adapter7.getClass();
                int position7 = holder7.getAdapterPosition();
                SavedFilesFragment frag7 = (SavedFilesFragment) adapter7.owner;

                // A tap on the row already loaded in the fragment's player toggles pause and
                // resume; a tap on any other row starts that track through playAt.
                if (position7 == frag7.currentIndex) {
                    // Toggle play/pause pour la même piste
                    if (frag7.mediaPlayer != null && frag7.mediaPlayer.isPlaying()) {
                        frag7.mediaPlayer.pause();
                        ViewUtils.setPlayingState(holder7.playButton, false);
                        if (frag7.playPauseButton != null) ViewUtils.setPlayingState(frag7.playPauseButton,false);
                    } else if (frag7.mediaPlayer != null) {
                        frag7.mediaPlayer.start();
                        ViewUtils.setPlayingState(holder7.playButton, true);
                        if (frag7.playPauseButton != null) ViewUtils.setPlayingState(frag7.playPauseButton, true);
                        // Progress updates are rescheduled only when playback resumes.
                        frag7.scheduleProgressUpdate();
                    }
                } else {
                    frag7.playAt(position7);
                }
                break;
            case 7:
                HiddenFilesFragment frag8 = (HiddenFilesFragment) target;
                Dialog dialog8 = (Dialog) payload;
                int INITIAL_STATE = HiddenFilesFragment.INITIAL_STATE;
                frag8.getClass();
                dialog8.dismiss();
                frag8.authenticate();
                break;
            case 8:
                MediaListAdapter adapter9 = (MediaListAdapter) target;
                java.io.File file9 = (File) payload;

                HiddenFilesFragment hidden9 = (HiddenFilesFragment) adapter9.owner;
                int index9 = hidden9.files.indexOf(file9);
                // Returns early when the file is no longer in the hidden list or the host activity
                // is gone or finishing, since the Dialog below needs a live activity.
                if (index9 < 0 || hidden9.getActivity() == null || hidden9.getActivity().isFinishing()) return;

                // A full-screen theme with a MATCH_PARENT layout, a transparent background and a
                // 0.7 dim makes the popup cover the screen while the content behind shows
                // darkened.
                Dialog popup9 = new Dialog(hidden9.getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                FrameLayout root9 = new FrameLayout(hidden9.getActivity());
                popup9.setContentView(root9);

                Window window9 = popup9.getWindow();
                if (window9 != null) {
                    window9.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    window9.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window9.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window9.setDimAmount(0.7f);
                }

                // One-element arrays give VideoHolder and the dismiss listener a shared, mutable
                // current index and player: whatever player VideoHolder stores in mpRef[0] is what
                // DismissAction later sees.
                final int[] indexRef = {index9};
                final MediaPlayer[] mpRef = new MediaPlayer[]{null};

                VideoHolder play9 = new VideoHolder(hidden9, indexRef, mpRef, root9, popup9, 1);

                // The dismiss listener is set before show(), and playback starts only once the
                // popup is visible.
                popup9.setOnDismissListener(new DismissAction(1, mpRef));
                popup9.show();
                play9.run();
                break;
            case 9:
                StudioFragment frag10 = (StudioFragment) target;
                Dialog dialog10 = (Dialog) payload;
                WeakReference FRAGMENT_REF = StudioFragment.fragmentRef;
                frag10.getClass();
                dialog10.dismiss();
                frag10.saveFolders();
                break;
            case 10:
                EditText input11 = (EditText) target;
                String url11 = (String) payload;
                WeakReference FRAGMENT_REF11 = StudioFragment.fragmentRef;
                // Fills the field with the URL and puts the cursor after its last character, e.g.
                // a 20-character URL leaves the selection at 20.
                input11.setText(url11);
                input11.setSelection(input11.getText().length());
                break;
            case 11:
                VideosFragment2 frag12 = (VideosFragment2) target;
                int[]args12 = (int[])payload;
                int INITIAL_INDEX = VideosFragment2.INITIAL_INDEX;
                frag12.getClass();
                int idx12 = args12[0];
                // The index is checked against frag12.items first, so an index outside the list
                // does nothing instead of throwing.
                if (idx12 >= 0 && idx12 < frag12.items.size()) {
                    Intent intent12 = new Intent("android.intent.action.SEND");
                    intent12.setType("video/mp4");
                    // getUriForFile builds a content URI under the authority packageName +
                    // ".provider", which must match a provider the app declares; flag 1 is
                    // FLAG_GRANT_READ_URI_PERMISSION, which lets the chosen app read it.
                    intent12.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(frag12.requireContext(), frag12.requireContext().getPackageName() + ".provider", (File) frag12.items.get(args12[0])));
                    intent12.addFlags(1);
                    if (frag12.getContext() != null) {
                        frag12.getContext().startActivity(Intent.createChooser(intent12, Strings.localize("Partager la vidéo")));
                    }
                }
                break;
            case 12:
                File file13 = (File) target;
                Context context13 = (Context) payload;
                Intent intent13 = new Intent("android.intent.action.SEND");
                intent13.setType("video/mp4");
                // Same share flow as kind 11, but for a file and context given directly, with no
                // bounds or null checks.
                intent13.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(context13, context13.getPackageName() + ".provider", file13));
                intent13.addFlags(1);
                context13.startActivity(Intent.createChooser(intent13, Strings.localize("Partager la vidéo")));
                break;
            case 13:
                MainActivity main14 = (MainActivity) target;
                Dialog d14 = (Dialog) payload;
                boolean IS_MAGIC_FUSION_MODE = MainActivity.isMagicFusionMode;
                main14.getClass();
                d14.dismiss();
                // After the dialog is dismissed, finishAffinity closes this activity and the ones
                // below it in the task that share its affinity.
                main14.finishAffinity();
                break;
            case 14:
                Dialog d15 = (Dialog) target;
                Context ctx15 = (Context) payload;// Laisser tourner en arrière-plan
                boolean IS_MAGIC_FUSION_MODE15 = MainActivity.isMagicFusionMode;
                d15.dismiss();
                // Only dismisses the dialog and informs the user; the fusion work itself is not
                // touched here.
                Toast.makeText(ctx15, Strings.localize("La fusion continue en arrière-plan."), Toast.LENGTH_SHORT).show();
                break;
            case 15:
                SettingsActivity activity16 = (SettingsActivity) target;
                AppCompatDialog dialog16 = (SheetDialog) payload;// Réinitialiser le compteur de plaintes
                String[][]fragmentOptions16 = SettingsActivity.fragmentOptions;
                // Clearing wa_complaint_prefs removes every value in that file, not only a
                // counter; the dialog is then reopened on the same, now empty, preferences.
                activity16.getSharedPreferences("wa_complaint_prefs", Context.MODE_PRIVATE).edit().clear().apply();
                dialog16.dismiss();
                activity16.showComplaintDialog(activity16.getSharedPreferences("wa_complaint_prefs", Context.MODE_PRIVATE));
                break;
            case 16:
                MediaListAdapter adapter17 = (MediaListAdapter) target;
                MediaItem item17 = (MediaItem) payload;
                TousTelechargesActivity activity17 = (TousTelechargesActivity) adapter17.owner;
                int ZERO17 = TousTelechargesActivity.ZERO;
                activity17.getClass();

                try {
                    Intent intent17 = new Intent(Intent.ACTION_VIEW);

                    Uri uri17;
                    // From Android 10 (API 29, Q) the item's own URI is used; older versions turn
                    // the File into a FileProvider URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri17 = item17.uri;
                    } else {
                        uri17 = FileProvider.getUriForFile(activity17, activity17.getPackageName() + ".provider", item17.file);
                    }

                    // The MIME type is a wildcard chosen by media kind, so any image or video
                    // viewer can be offered.
                    String type17 = item17.isVideo ? "video/*" : "image/*";
                    intent17.setDataAndType(uri17, type17);
                    intent17.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity17.startActivity(intent17);
                } catch (Exception ignored) {
                    Toast.makeText(activity17, Strings.localize("Impossible d'ouvrir ce fichier"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 17:
                AppCompatDialog d19 = (SheetDialog) target;
                Activity act19 = (Activity) payload;// Naviguer vers les paramètres
                d19.dismiss();
                act19.startActivity(new Intent(act19, SettingsActivity.class));
                break;
            case 18:
                FavoritesManager fm18 = (FavoritesManager) target;
                FavoriteCategory category18 = (FavoriteCategory) payload;
                int TEAL_COLOR18 = FavoritesManager.TEAL_COLOR;
                fm18.getClass();// Verrouiller la catégorie active
                // Enters selection mode for the category: it is recorded as active, selecting is
                // switched on and the expanded state is collapsed before the extra views are
                // rebuilt.
                fm18.activeCategory = category18.key;
                fm18.selecting = true;
                fm18.expanded = false;
                fm18.removeExtraViews();

                Activity act18 = fm18.activity;
                fm18.selectionCountView = new TextView(act18);
                fm18.selectionCountView.setText(Strings.localize("0 sélectionné(s)"));
                fm18.selectionCountView.setTextSize(11);
                fm18.selectionCountView.setTextColor(Color.parseColor("#94A3B8"));
                fm18.selectionCountView.setGravity(Gravity.END);
                fm18.selectionCountView.setPadding(0,0, fm18.dp(4), fm18.dp(4));
                // Each view is inserted at index 0, so the last one added ends up first: after
                // these three calls the container starts with "Valider", then "Fermer", then the
                // selection count.
                fm18.container.addView(fm18.selectionCountView, 0);

                fm18.hintView = fm18.createChip(FavoritesManager.RED_COLOR, "Fermer");
                // ClickDispatcher kinds 0, 1 and 2 send the Fermer chip, the Valider chip and the
                // toggle button back to the manager.
                fm18.hintView.setOnClickListener(new ClickDispatcher(fm18, 0));
                fm18.container.addView(fm18.hintView, 0);

                fm18.infoView = fm18.createChip(FavoritesManager.GREEN_COLOR, "Valider");
                fm18.infoView.setOnClickListener(new ClickDispatcher(fm18, 1));
                fm18.container.addView(fm18.infoView, 0);

                fm18.toggleButton.setText(category18.label);
                fm18.styleCircle(fm18.toggleButton, FavoritesManager.AMBER_COLOR);
                fm18.toggleButton.setOnClickListener(new ClickDispatcher(fm18, 2));

                Toast.makeText(act18, Strings.localize("Sélectionnez les fichiers pour \"") + category18.name + "\"", Toast.LENGTH_SHORT).show();
                // The optional callback runs last, after the selection UI is in place.
                Action cb18 = fm18.callback;
                if (cb18 != null) {
                    cb18.perform();
                }
                break;
            case 19:
                CheckBox check20 = (CheckBox) target;
                MediaEntry entry20 = (MediaEntry) payload;
                // Flips the checkbox, then copies its new checked state into the entry so the two
                // stay equal.
                check20.setChecked(!check20.isChecked());
                entry20.enabled = check20.isChecked();
                break;
            default:
                // Every kind outside 0 to 19 lands here.
                DownloadDialogState state21 = (DownloadDialogState) target;
                Runnable action21 = (Runnable) payload;
                ((AtomicBoolean) state21.cancelled).set(true);
                ((Dialog)state21.dialog).dismiss();
                // cancelled is set before dismiss(), so anything triggered by the dismissal already
                // sees it. The follow-up action is optional.
                if (action21 != null) {
                    action21.run();
                }
                break;
        }
    }
}
