/*
 * Routes clicks from several screens through one listener, choosing the action by the integer kind
 * given at construction. The host, payload and index fields are cast differently for each kind.
 * Kind 0 opens a full-screen studio folder editor and kind 1 applies a volume level. Kind 2
 * confirms a file deletion, kind 3 shows a category picker for a favourite slot, and any other
 * kind records a splash choice and runs a callback. The listener keeps no state of its own between
 * clicks; every effect goes through the host objects it was given.
 */
package app.status.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.callbacks.PreferenceSaveRunnable;
import app.main.Strings;
import app.media.DeleteFileListener;
import app.media.FolderDragCallback;
import app.media.MediaListAdapter;
import app.media.SavedFilesFragment;
import app.media.StudioClickListener;
import app.media.StudioFragment;
import app.media.VideosFragment2;
import app.player.EmptyStateHelper;
import app.theme.ThemeColors;
import app.ui.SheetDialog;

import com.belvifen.mifistatut.Models.StudioFolder;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.SettingsActivity;
import com.belvifen.mifistatut.SplashActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * One listener type serves several unrelated clicks, so a caller must pair each kind with the
 * matching host and payload types; a mismatch fails with a ClassCastException only when the view
 * is clicked.
 */
public final class ClickActionListener implements View.OnClickListener {

    /**
     * Interpreted per kind as a StudioAdapter, AudioManager, MediaListAdapter, SettingsActivity or
     * SplashActivity.
     */
    public final Object host;
    public final int index;
    public final Object payload;
    public final int kind;

    public ClickActionListener(Object host, int index, Object payload, int kind) {
        this.kind = kind;
        this.host = host;
        this.index = index;
        this.payload = payload;
    }

    /**
     * Same fields as the other constructor with payload and index swapped in the parameter list,
     * so either argument order builds an identical listener.
     */
    public ClickActionListener(Object host, Object payload, int index, int kind) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                StudioAdapter studioAdapter = (StudioAdapter) this.host;
                StudioFolder folder = (StudioFolder) this.payload;
                // The folder's position in the studio list, handed on to the drag callback and the
                // mass-delete listener.
                int pos = this.index;

                StudioFragment fragment = (StudioFragment) studioAdapter.callback;
                fragment.getClass();
                // The dialog uses the app theme rather than a dialog theme and is then stretched
                // to match_parent in both directions, so the folder editor covers the whole
                // screen.
                Dialog dialog = new Dialog(fragment.requireContext(), R.style.AppTheme);
                LayoutInflater inflater = LayoutInflater.from(fragment.requireContext());
                View view2 = inflater.inflate(R.layout.layout_folder_details, null);
                dialog.setContentView(view2);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(-1, -1);
                    Window window = dialog.getWindow();
                    int backgroundColor = ThemeColors.getColor(fragment.requireContext(), R.color.bg_dark);
                    window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                }
                TextView folderTitle = (TextView) view2.findViewById(R.id.tvFolderDetailsTitle);
                ImageButton btnAddMedia = (ImageButton) view2.findViewById(R.id.btnAddMedia);
                ImageButton btnMassDelete = (ImageButton) view2.findViewById(R.id.btnMassDelete);
                ImageButton btnBack = (ImageButton) view2.findViewById(R.id.btnBackFolder);
                RecyclerView folderDetailsList = (RecyclerView) view2.findViewById(R.id.recyclerFolderDetails);
                ImageButton btnMsg = (ImageButton) view2.findViewById(R.id.btnManageMessage);
                // The message button's icon is set from the folder's current state before its
                // click listener is attached.
                fragment.updateFolderActionIcon(btnMsg, folder);
                btnMsg.setOnClickListener(new MultiClickListener(fragment, folder, btnMsg, 10));
                folderTitle.setTextColor(ThemeColors.getColor(fragment.requireContext(), R.color.text_main));
                folderTitle.setText(folder.getName());
                btnBack.setColorFilter(ThemeColors.getColor(fragment.requireContext(), R.color.text_main));
                btnAddMedia.setColorFilter(Color.parseColor("#14B8A6"));
                btnMassDelete.setColorFilter(Color.parseColor("#EF4444"));
                // Three columns per row for the folder's media thumbnails.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(fragment.requireContext(), 3);
                folderDetailsList.setLayoutManager(gridLayoutManager);
                // The adapter works directly on the folder's image list, and the EmptyStateHelper
                // receives the mass-delete button so it can react when that list changes.
                FolderMediaAdapter folderMediaAdapter = new FolderMediaAdapter(
                        fragment.requireContext(),
                        folder.getImages(),
                        new EmptyStateHelper(fragment, folder, btnMassDelete, 10)
                );
                folderDetailsList.setAdapter(folderMediaAdapter);

                // The drag callback gets the same adapter and folder as the grid, so reordering by
                // drag works on the list the grid shows.
                FolderDragCallback callback = new FolderDragCallback(
                        fragment,
                        folder,
                        folderMediaAdapter,
                        btnMassDelete,
                        pos
                );

                // Attach the drag helper to the folder grid
                new ItemTouchHelper(callback).attachToRecyclerView(folderDetailsList);

                // Back, add and mass-delete all receive the dialog so their handlers can close or
                // refresh it; mass delete also gets the adapter and the folder position.
                btnBack.setOnClickListener(new ActionClickListener(fragment, 9, dialog));
                btnAddMedia.setOnClickListener(new MultiClickListener(fragment, dialog, folder, 11));
                btnMassDelete.setOnClickListener(new StudioClickListener(fragment, folderMediaAdapter, folder, btnMassDelete, pos, dialog));
                dialog.show();
                return;
            case 1:
                // Kind 1 sets the volume to the index value and moves the seek bar to match.
                AudioManager audioManager = (AudioManager) this.host;
                SeekBar seekBar = (SeekBar) this.payload;
                int volume = this.index;
                int defaultIndex = SavedFilesFragment.DEFAULT_INDEX;
                if (audioManager != null) {
                    // Flags 0 mean the system volume panel is not shown; the seek bar is updated
                    // by hand instead. With a null AudioManager neither the volume nor the bar
                    // changes.
                    audioManager.setStreamVolume(3, volume, 0);
                    seekBar.setProgress(volume);
                    return;
                }
                return;
            case 2:
                MediaListAdapter mediaListAdapter = (MediaListAdapter) this.host;
                File file = (File) this.payload;
                int fileIndex = this.index;
                // The adapter's owner must be a VideosFragment2 for this kind.
                VideosFragment2 videosFragment2 = (VideosFragment2) mediaListAdapter.owner;
                int initialCount = VideosFragment2.INITIAL_COUNT;
                // The confirmation dialog needs the fragment's activity, so when getActivity() returns null
                // the click does nothing. The file and its list index go to DeleteFileListener.
                if (videosFragment2.getActivity() != null) {
                    FragmentActivity activity = videosFragment2.getActivity();
                    new AlertDialog.Builder(activity)
                            .setTitle(Strings.localize("Supprimer ?"))
                            .setMessage(Strings.localize("Supprimer d\u00e9finitivement \"") + file.getName() + "\" ?")
                            .setPositiveButton("Supprimer", new DeleteFileListener(videosFragment2, file, fileIndex))
                            .setNegativeButton(Strings.localize("Annuler"), null)
                            .show();
                    return;
                }
                return;
            case 3:
                // Kind 3 builds a bottom sheet for choosing the category stored under one
                // favourite slot key, picked from the payload array by the index.
                SettingsActivity settingsActivity = (SettingsActivity) this.host;
                String[] option = (String[]) this.payload;
                int optionIndex = this.index;
                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                settingsActivity.getClass();
                String key = option[optionIndex];
                // Mode 0 is private mode; the slot values and the custom category list are all
                // read from this preference file.
                SharedPreferences sharedPreferences = settingsActivity.getSharedPreferences("wa_statut_prefs", 0);
                String selected = sharedPreferences.getString(key, "");
                // Collects the categories held by the other two favourite slots, so that one
                // category cannot fill two slots. For example, when the key is favori_2, the
                // values of favori_1 and favori_3 are collected, and a slot with no value adds an
                // empty string.
                ArrayList takenCategories = new ArrayList();
                for (String key2 : new String[]{"favori_1", "favori_2", "favori_3"}) {
                    if (!key2.equals(key)) {
                        takenCategories.add(sharedPreferences.getString(key2, ""));
                    }
                }
                SheetDialog sheetDialog = new SheetDialog(settingsActivity);
                LinearLayout linearLayout = settingsActivity.createSheetLayout();
                settingsActivity.addSheetTitle(linearLayout, Strings.localize("Choisir la cat\u00e9gorie"));
                // Each built-in option is used as id, icon and label: element 0 is the stored
                // value compared with the slots, and elements 1 and 2 are joined for display.
                for (String[] option2 : SettingsActivity.categoryOptions) {
                    boolean contains = takenCategories.contains(option2[0]);
                    View optionView = settingsActivity.createOption(
                            option2[1] + "  " + option2[2] + (contains ? " (D\u00e9j\u00e0 choisi)" : ""),
                            option2[0].equals(selected),
                            new PreferenceSaveRunnable(settingsActivity, contains, sharedPreferences, key, option2, sheetDialog, 0)
                    );
                    // Taken options stay in the list but are dimmed to 40 percent and made
                    // unclickable; the runnable still gets the contains flag.
                    if (contains) {
                        optionView.setAlpha(0.4f);
                        optionView.setClickable(false);
                    }
                    linearLayout.addView(optionView);
                }
                // Custom categories are stored as comma-separated entries of the form name|suffix.
                String customCategories = sharedPreferences.getString("custom_categories", "");
                if (!customCategories.isEmpty()) {
                    for (String entry : customCategories.split(",")) {
                        // The limit of 2 splits only at the first pipe. "Sport|⚽,Bad" gives one
                        // option shown as "Sport  ⚽" with the stored value "Sport|⚽"; "Bad" has no
                        // pipe and is skipped.
                        String[] split = entry.split("\\|", 2);
                        if (split.length == 2) {
                            // The value rebuilt here is the same string the slot stores, so it can
                            // be compared with the taken list and the current selection.
                            String compositeStr = split[0] + "|" + split[1];
                            boolean contains = takenCategories.contains(compositeStr);
                            View optionView = settingsActivity.createOption(
                                    split[0] + "  " + split[1] + (contains ? " (D\u00e9j\u00e0 choisi)" : ""),
                                    compositeStr.equals(selected),
                                    new PreferenceSaveRunnable(settingsActivity, contains, sharedPreferences, key, new String[]{compositeStr}, sheetDialog, 5)
                            );
                            if (contains) {
                                optionView.setAlpha(0.4f);
                                optionView.setClickable(false);
                            }
                            linearLayout.addView(optionView);
                        }
                    }
                }
                // A one-dp divider line with 8 dp above and below separates the category list from
                // the create entry.
                View view3 = new View(settingsActivity);
                view3.setBackgroundColor(settingsActivity.borderColor);
                LinearLayout.LayoutParams marginLayout = new LinearLayout.LayoutParams(-1, settingsActivity.dp(1));
                marginLayout.setMargins(0, settingsActivity.dp(8), 0, settingsActivity.dp(8));
                view3.setLayoutParams(marginLayout);
                linearLayout.addView(view3);
                // The create entry is never marked selected, and it gets the slot key so a new
                // category can be assigned to that slot.
                linearLayout.addView(settingsActivity.createOption(
                        Strings.localize("\u2795  Cr\u00e9er une cat\u00e9gorie"),
                        false,
                        new app.tasks.StepTask(settingsActivity, sheetDialog, key, 28)
                ));
                SettingsActivity.showSheet(sheetDialog, linearLayout);
                return;
            default:
                // Any other kind stores the index as the splash screen's chosen option before
                // running the payload callback, so the callback sees the new choice.
                SplashActivity splashActivity = (SplashActivity) this.host;
                Runnable runnable = (Runnable) this.payload;
                splashActivity.selectedOption = this.index;
                runnable.run();
                return;
        }
    }
}
