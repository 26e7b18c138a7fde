/*
 * Dispatches clicks for many unrelated screens from one View.OnClickListener. The int type fixed
 * at construction picks a switch branch in onClick, and each branch casts the three Object fields
 * receiver, first and second to whatever it needs. The branches delete or exclude statuses from
 * adapters, gate an action behind trial or subscription access, share a studio folder and schedule
 * its daily repeat alarm, and build dialogs for folder contents, captions and voice-note merging.
 * Others run a step-by-step questionnaire or flip small toggles. State is shared with other
 * listeners through one-element arrays such as step counters and render holders, so a later click
 * sees what earlier clicks changed.
 */
package app.status.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import callbacks.RestoreCallback;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.Models.StudioFolder;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.SettingsActivity;
import com.belvifen.mifistatut.Utils.StatusRepeatReceiver;

import app.util.ToastHelper;

import app.media.MediaFileFilter;
import app.media.CaptionClickListener;
import app.media.StudioFragment;

import app.callbacks.SurveyNextClickListener;
import app.callbacks.ComplaintField;
import app.callbacks.QuestionStepRunnable;
import app.callbacks.SettingsActionTask;
import app.callbacks.VoiceMergeTask;

import listeners.FolderActionClickListener;

import app.sorting.FileComparator;

import app.util.ViewUtils;

import utils.AccessPolicy;
import app.main.BugReporter;
import app.main.Strings;
import utils.PremiumManager;
import utils.StatusUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Click listener shared by several screens: {@link #type} selects the action and
 * the three objects are the values that action works on.
 */
public final class MultiClickListener implements View.OnClickListener {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). The studio branch uses it both for the folder
     * countdown and for the delay of the repeat alarm.
     */
    private static final long DAY_MS = 86400000L;

    /**
     * Selects the branch in onClick. The values 0 through 18 each have their own case, and any
     * other value, including a negative one, runs the default branch.
     */
    public final int type;
    /**
     * Main object of the action, such as an adapter, fragment, activity, dialog or shared array.
     * Its runtime type must match what the chosen case casts it to, or onClick throws
     * ClassCastException.
     */
    public final Object receiver;
    /**
     * Extra argument whose meaning depends on type. The four-argument constructor takes it third,
     * after receiver and first.
     */
    public final Object second;
    /**
     * Extra argument whose meaning depends on type. The four-argument constructor takes it second,
     * before the field named second.
     */
    public final Object first;

    /**
     * Fixes type to 7. That case reads only the adapter's context, to show the premium dialog, so
     * the status and button stored here are not used by it.
     */
    public MultiClickListener(StatusAdapter adapter, Status status, ImageButton button) {
        type = 7;
        this.receiver = adapter;
        second = status;
        this.first = button;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                {
                    StatusGridAdapter adapter = (StatusGridAdapter) receiver;
                    StatusViewHolder3 holder = (StatusViewHolder3) first;
                    Status status = (Status) second;
                    // A position of -1 means the holder has no adapter position, for example
                    // because its row was already removed. The bounds check that follows covers a
                    // list that shrank after the row was bound.
                    int position = holder.getAdapterPosition();
                    if (position != -1) {
                        List<?> statuses = adapter.items;
                        if (position < statuses.size()) {
                            // A MediaStore row (API 29+) has no path: it goes through its uri.
                            if (status.isApi30()) {
                                adapter.context.getContentResolver().delete(status.getDocumentFile().getUri(), null, null);
                            } else {
                                // Older rows keep a plain file path. A file that no longer exists
                                // is skipped, but the row is still removed from the list below.
                                File file = new File(status.getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            // The list removal and notifyItemRemoved use the same position, which
                            // keeps the adapter's data and the RecyclerView in step.
                            statuses.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                    }
                    return;
                }
            case 1:
                {
                    StatusAdapter2 adapter = (StatusAdapter2) receiver;
                    int[] position = (int[]) first;
                    View itemView = (View) second;
                    // The index is read from a one-element array at click time, so it reflects
                    // whatever the array holds when the click happens.
                    Status status = (Status) adapter.statuses.get(position[0]);
                    // Access is granted by a trial or by an active subscription. Because of the
                    // short-circuit ||, the subscription is only queried when there is no trial
                    // access.
                    boolean trialAccess = AccessPolicy.hasTrialAccess(adapter.context);
                    boolean allowed = trialAccess || app.main.AccessManager.isSubscriptionActive(adapter.context);
                    // The task is built before the access decision so that the same instance can
                    // either run now or be handed to runWhenReady.
                    app.tasks.StepTask action = new app.tasks.StepTask(adapter, status, itemView, 18);
                    // Without access the task never runs. A premium dialog appears only when the
                    // adapter's context is an Activity; otherwise the click does nothing visible.
                    if (!allowed) {
                        Context context = adapter.context;
                        if (context instanceof Activity) {
                            PremiumManager.showPremiumDialog((Activity) context);
                        }
                    } else {
                        // With trial access inside MainActivity, the task goes to runWhenReady
                        // instead of running at once. A subscription, or a trial in any other
                        // context, runs it directly on this click.
                        if (trialAccess) {
                            Context context = adapter.context;
                            if (context instanceof MainActivity) {
                                ((MainActivity) context).runWhenReady(action);
                                return;
                            }
                        }
                        action.run();
                    }
                    return;
                }
            case 2:
                {
                    // A null activity makes this click do nothing.
                    Activity activity = (Activity) first;
                    if (activity != null) {
                        PremiumManager.showPremiumDialog(activity);
                    }
                    return;
                }
            case 3:
                {
                    StudioAdapter adapter = (StudioAdapter) receiver;
                    StudioFolder folder = (StudioFolder) first;
                    FolderViewHolder holder = (FolderViewHolder) second;
                    // A repeating folder gets its expiry set to now plus one day, saved and its
                    // countdown restarted before any sharing starts. This happens even when the
                    // folder turns out to be empty; with now = 1,000,000 the expiry becomes
                    // 87,400,000.
                    boolean repeat = folder.isRepeat();
                    // adapter.callback is cast both to OnFolderActionListener and, below, to
                    // StudioFragment, so it must be a StudioFragment that implements that
                    // interface.
                    OnFolderActionListener listener = (OnFolderActionListener) adapter.callback;
                    if (repeat) {
                        folder.setExpirationTimeMs(System.currentTimeMillis() + DAY_MS);
                        ((StudioFragment) listener).saveFolders();
                        holder.startCountdown(folder, DAY_MS, listener);
                    }
                    StudioFragment fragment = (StudioFragment) listener;
                    // A null or empty image list skips everything below and shows the empty-folder
                    // toast instead.
                    if (folder.getImages() != null && !folder.getImages().isEmpty()) {
                        ArrayList<Uri> uris = new ArrayList<>();
                        long now = System.currentTimeMillis();
                        for (int index = 0; index < folder.getImages().size(); index++) {
                            String path = (String) folder.getImages().get(index);
                            // Content URIs are shared as they stand. Plain paths become URIs only
                            // if the file still exists, so missing files drop out without any
                            // message.
                            if (path.startsWith("content://")) {
                                uris.add(Uri.parse(path));
                            } else {
                                File file = new File(path);
                                if (file.exists()) {
                                    // Spread the modification times so the files keep the folder order
                                    file.setLastModified(index * 5000L + now);
                                    try {
                                        // From API 24 a FileProvider URI is used, with the
                                        // authority built from the package name plus ".provider".
                                        // Below that, or if getUriForFile throws, the raw file URI
                                        // is added instead.
                                        uris.add(Build.VERSION.SDK_INT >= 24
                                                ? FileProvider.getUriForFile(fragment.requireContext(),
                                                        fragment.requireContext().getPackageName() + ".provider", file)
                                                : Uri.fromFile(file));
                                    } catch (Exception e) {
                                        uris.add(Uri.fromFile(file));
                                    }
                                }
                            }
                        }
                        // If every entry was missing, the user gets a toast and nothing is shared
                        // or scheduled, although the countdown above may already have been
                        // restarted.
                        if (uris.isEmpty()) {
                            ToastHelper.show("Aucun fichier \u00e0 envoyer pour le moment.", fragment.requireContext(), 0);
                        } else {
                            try {
                                // The folder's caption is looked up by folder name and attached as
                                // extra text only when it is non-empty.
                                String message = ViewUtils.buildCaption(fragment.requireContext(), folder.getName());
                                Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                                intent.setType("*/*");
                                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                                if (!message.isEmpty()) {
                                    intent.putExtra("android.intent.extra.TEXT", message);
                                }
                                // Grant read access to the shared URIs
                                intent.addFlags(1);
                                // The clip data lists every URI: the first creates the ClipData
                                // and each later one is added to it. This lets the read grant
                                // reach every stream, not only the first.
                                ClipData clip = null;
                                for (Uri uri : uris) {
                                    if (clip == null) {
                                        clip = new ClipData("M\u00e9dias", new String[]{"*/*"}, new ClipData.Item(uri));
                                        continue;
                                    }
                                    clip.addItem(new ClipData.Item(uri));
                                }
                                intent.setClipData(clip);
                                fragment.startActivity(Intent.createChooser(intent, "Partager le statut via..."));
                                // The repeat alarm is scheduled right after the chooser is
                                // launched, whether or not the user finishes the share.
                                if (folder.isRepeat()) {
                                    AlarmManager alarmManager = (AlarmManager) fragment.requireContext().getSystemService("alarm");
                                    if (alarmManager != null) {
                                        Intent repeatIntent = new Intent(fragment.requireContext(), StatusRepeatReceiver.class);
                                        repeatIntent.putExtra("folderName", folder.getName());
                                        repeatIntent.putExtra("folderId", (int) folder.getId());
                                        // The folder id, cast to int, is the request code, so each
                                        // folder has its own pending intent. Sharing the same
                                        // folder again targets the same alarm instead of adding
                                        // another.
                                        PendingIntent broadcast = PendingIntent.getBroadcast(fragment.requireContext(),
                                                (int) folder.getId(), repeatIntent, 201326592);
                                        long triggerAt = System.currentTimeMillis() + DAY_MS;
                                        try {
                                            // From API 31, exact alarms depend on
                                            // canScheduleExactAlarms, which picks between exact
                                            // and inexact idle-allowed alarms. Older versions
                                            // always get an exact one, one day from now.
                                            if (Build.VERSION.SDK_INT >= 31) {
                                                if (alarmManager.canScheduleExactAlarms()) {
                                                    alarmManager.setExactAndAllowWhileIdle(0, triggerAt, broadcast);
                                                } else {
                                                    alarmManager.setAndAllowWhileIdle(0, triggerAt, broadcast);
                                                }
                                            } else {
                                                alarmManager.setExactAndAllowWhileIdle(0, triggerAt, broadcast);
                                            }
                                        } catch (SecurityException e) {
                                            // If the idle-allowed call throws SecurityException, a
                                            // plain set at the same trigger time is used instead.
                                            alarmManager.set(0, triggerAt, broadcast);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any other failure while building the share or the alarm is
                                // reported under the tag studio.share, and the user gets a retry
                                // message.
                                BugReporter.report("studio.share", e);
                                ToastHelper.show("Le partage n'a pas pu se faire pour le moment. R\u00e9essayez.",
                                        fragment.requireContext(), 1);
                            }
                        }
                    } else {
                        ToastHelper.show("Le dossier est vide", fragment.requireContext(), 0);
                    }
                    return;
                }
            case 4:
                {
                    StatusAdapter adapter = (StatusAdapter) receiver;
                    StatusViewHolder holder = (StatusViewHolder) first;
                    String path = (String) second;
                    // Same position and bounds checks as the deletion case, so a stale holder or a
                    // shrunken list does nothing.
                    int position = holder.getAdapterPosition();
                    if (position != -1) {
                        List<?> statuses = adapter.statuses;
                        if (position < statuses.size()) {
                            Status status = (Status) statuses.get(position);
                            Context context = adapter.context;
                            // The exclusion set is loaded from preferences only once and then
                            // cached in FileFilters for later calls.
                            if (app.main.FileFilters.removedFiles == null) {
                                app.main.FileFilters.removedFiles = new HashSet<>(context.getApplicationContext()
                                        .getSharedPreferences("exclusion_prefs", 0)
                                        .getStringSet("removed_files", Collections.emptySet()));
                            }
                            Set<String> excluded = app.main.FileFilters.removedFiles;
                            // The path passed as second, not the Status's own path, is stored
                            // after normalizePath. Adding a path that is already present leaves
                            // the set unchanged.
                            excluded.add(app.main.FileFilters.normalizePath(path));
                            app.main.FileFilters.removedFiles = excluded;
                            // A fresh copy of the set is written, so the editor never holds the
                            // cached instance that later clicks keep changing. apply writes in the
                            // background and does not block the click.
                            context.getApplicationContext().getSharedPreferences("exclusion_prefs", 0).edit()
                                    .putStringSet("removed_files", new HashSet<>(excluded)).apply();
                            // onStatusExcluded runs while the status is still in the list. The
                            // removal and the notification then follow at the same position.
                            adapter.onStatusExcluded(status);
                            statuses.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                    }
                    return;
                }
            case 5:
                {
                    Activity activity = (Activity) first;
                    if (activity != null) {
                        PremiumManager.showPremiumDialog(activity);
                    }
                    return;
                }
            case 6:
                {
                    StatusAdapter adapter = (StatusAdapter) receiver;
                    int[] position = (int[]) first;
                    TextView label = (TextView) second;
                    // The selection key is the status path. An empty path leaves both the
                    // selection and the label unchanged.
                    String key = StatusAdapter.getStatusPath((Status) adapter.statuses.get(position[0]));
                    if (!key.isEmpty()) {
                        adapter.playlist.toggleSelection(key);
                        // The label shows the result of the toggle: fully opaque when the key is
                        // now selected, and 0.5 alpha when the toggle has just removed it.
                        label.setAlpha(!adapter.playlist.selectedItems.contains(key) ? 0.5F : 1.0F);
                    }
                    return;
                }
            case 7:
                {
                    Context context = ((StatusAdapter) receiver).context;
                    if (context instanceof Activity) {
                        PremiumManager.showPremiumDialog((Activity) context);
                    }
                    return;
                }
            case 8:
                {
                    app.media.MediaListAdapter holder = (app.media.MediaListAdapter) receiver;
                    Context context = (Context) first;
                    app.media.FileRecord entry = (app.media.FileRecord) second;
                    app.media.FavoritesFragment fragment = (app.media.FavoritesFragment) holder.owner;
                    // Nothing happens if the fragment is no longer attached to an activity.
                    if (fragment.getActivity() != null) {
                        // Only files accepted by MediaFileFilter(2) in the entry's parent
                        // directory are listed. A null result from listFiles, as for an unreadable
                        // directory, is handled like an empty one.
                        File[] files = entry.parent.listFiles(new MediaFileFilter(2));
                        if (files != null && files.length != 0) {
                            // The files are sorted with FileComparator(11), then copied into a
                            // mutable list for the grid adapter.
                            Arrays.sort(files, new FileComparator(11));
                            ArrayList<File> list = new ArrayList<>(Arrays.asList(files));
                            Dialog dialog = new Dialog(fragment.getActivity());
                            dialog.requestWindowFeature(1);
                            LinearLayout layout = new LinearLayout(context);
                            layout.setOrientation(1);
                            GradientDrawable background = new GradientDrawable();
                            background.setColor(Color.parseColor("#1E293B"));
                            background.setCornerRadius(app.media.FavoritesFragment.dpToPx(context, 24));
                            layout.setBackground(background);
                            layout.setPadding(app.media.FavoritesFragment.dpToPx(context, 16), app.media.FavoritesFragment.dpToPx(context, 20),
                                    app.media.FavoritesFragment.dpToPx(context, 16), app.media.FavoritesFragment.dpToPx(context, 20));
                            LinearLayout header = new LinearLayout(context);
                            header.setOrientation(0);
                            header.setGravity(16);
                            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
                            headerParams.bottomMargin = app.media.FavoritesFragment.dpToPx(context, 16);
                            header.setLayoutParams(headerParams);
                            TextView title = new TextView(context);
                            String name = entry.name;
                            // For an entry named Photos with 4 files, the title is the folder
                            // emoji, two spaces, Photos, two spaces and (4).
                            title.setText(app.media.FavoritesFragment.folderEmoji(name) + "  " + name + "  (" + list.size() + ")");
                            title.setTextSize(16.0F);
                            title.setTypeface(null, 1);
                            title.setTextColor(-1);
                            title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                            header.addView(title);
                            TextView close = new TextView(context);
                            close.setText("\u2715");
                            close.setTextSize(18.0F);
                            close.setTextColor(Color.parseColor("#94A3B8"));
                            close.setClickable(true);
                            close.setFocusable(true);
                            // The close mark gets a DialogDismissListener bound to this dialog,
                            // created before the dialog is shown.
                            close.setOnClickListener(new DialogDismissListener(dialog, 1));
                            header.addView(close);
                            layout.addView(header);
                            RecyclerView grid = new RecyclerView(context, null);
                            grid.setLayoutManager(new GridLayoutManager(context, 3));
                            // The grid is a fixed 65% of the screen height, for example 1,300 px
                            // on a 2,000 px screen. Its three columns scroll inside that area.
                            grid.setLayoutParams(new LinearLayout.LayoutParams(-1,
                                    (int) (fragment.getResources().getDisplayMetrics().heightPixels * 0.65F)));
                            // The sorted files and the dialog are passed to StudioAdapter
                            // together.
                            grid.setAdapter(new StudioAdapter(context, list, dialog, 1));
                            layout.addView(grid);
                            dialog.setContentView(layout);
                            // Window settings are applied after setContentView and skipped if
                            // there is no window. Width is 92% of the screen: 1,080 px gives
                            // 993.6, which the int cast truncates to 993.
                            Window window = dialog.getWindow();
                            if (window != null) {
                                window.setBackgroundDrawable(new ColorDrawable(0));
                                window.setLayout((int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.92F), -2);
                                window.setGravity(17);
                                window.setDimAmount(0.6F);
                                window.addFlags(2);
                            }
                            dialog.show();
                        } else {
                            Toast.makeText(context, "Ce dossier est vide.", 0).show();
                        }
                    }
                    return;
                }
            case 9:
                {
                    app.media.MediaListAdapter adapter = (app.media.MediaListAdapter) receiver;
                    Dialog dialog = (Dialog) first;
                    File file = (File) second;
                    // The confirm dialog closes first, so it disappears even when the fragment has
                    // lost its context and no restore starts.
                    dialog.dismiss();
                    app.media.HiddenFilesFragment fragment = (app.media.HiddenFilesFragment) adapter.owner;
                    Context context = fragment.getContext();
                    if (context != null) {
                        Toast.makeText(context, Strings.localize("Restauration en cours\u2026"), 0).show();
                        RestoreCallback callback = new RestoreCallback(fragment, 26, context);
                        Context applicationContext = context.getApplicationContext();
                        // The restore runs on MediaFileUtils.executor with the application context
                        // and the file, off the click thread. It reports through a RestoreCallback
                        // built from the fragment and its context.
                        app.callbacks.DispatchTask task = new app.callbacks.DispatchTask(applicationContext, file, callback, 6);
                        app.main.MediaFileUtils.executor.execute(task);
                    }
                    return;
                }
            case 10:
                {
                    StudioFragment fragment = (StudioFragment) receiver;
                    StudioFolder folder = (StudioFolder) first;
                    ImageButton button = (ImageButton) second;
                    // Whether a caption already exists decides several details below: the
                    // prefilled input, the teal border, the remove button, and whether the input
                    // takes focus.
                    String message = ViewUtils.buildCaption(fragment.requireContext(), folder.getName());
                    boolean hasMessage = !message.isEmpty();
                    // Saved captions are loaded here to fill the picker list further down.
                    ArrayList<String> savedMessages = ViewUtils.loadCaptions(fragment.requireContext());
                    Dialog dialog = new Dialog(fragment.requireContext());
                    dialog.requestWindowFeature(1);
                    LinearLayout layout = new LinearLayout(fragment.requireContext());
                    layout.setOrientation(1);
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(Color.parseColor("#1E293B"));
                    background.setCornerRadius(fragment.dpToPx(20));
                    layout.setBackground(background);
                    layout.setPadding(fragment.dpToPx(24), fragment.dpToPx(24), fragment.dpToPx(24), fragment.dpToPx(24));
                    TextView title = new TextView(fragment.requireContext());
                    title.setText(Strings.localize("G\u00e9rer le message du dossier"));
                    title.setTextSize(17.0F);
                    title.setTypeface(null, 1);
                    title.setTextColor(-1);
                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
                    titleParams.bottomMargin = fragment.dpToPx(16);
                    title.setLayoutParams(titleParams);
                    layout.addView(title);
                    EditText input = new EditText(fragment.requireContext());
                    input.setHint(Strings.localize("Message personnalis\u00e9..."));
                    input.setHintTextColor(Color.parseColor("#52525B"));
                    input.setTextColor(-1);
                    input.setTextSize(14.0F);
                    input.setMaxLines(3);
                    if (hasMessage) {
                        input.setText(message);
                    }
                    input.setBackgroundColor(0);
                    GradientDrawable inputBackground = new GradientDrawable();
                    inputBackground.setColor(Color.parseColor("#0F172A"));
                    inputBackground.setCornerRadius(fragment.dpToPx(12));
                    if (hasMessage) {
                        inputBackground.setStroke(fragment.dpToPx(1), Color.parseColor("#14B8A6"));
                    }
                    input.setBackground(inputBackground);
                    input.setPadding(fragment.dpToPx(14), fragment.dpToPx(12), fragment.dpToPx(14), fragment.dpToPx(12));
                    LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(-1, -2);
                    inputParams.bottomMargin = fragment.dpToPx(20);
                    input.setLayoutParams(inputParams);
                    layout.addView(input);
                    // The saved-caption section is only added when at least one caption is saved.
                    // It sits in a scroll area 120 dp high, however many captions there are.
                    if (!savedMessages.isEmpty()) {
                        TextView savedTitle = new TextView(fragment.requireContext());
                        savedTitle.setText(Strings.localize("Ou choisir un message pr\u00e9-enregistr\u00e9 :"));
                        savedTitle.setTextSize(13.0F);
                        savedTitle.setTextColor(Color.parseColor("#94A3B8"));
                        LinearLayout.LayoutParams savedTitleParams = new LinearLayout.LayoutParams(-1, -2);
                        savedTitleParams.bottomMargin = fragment.dpToPx(12);
                        savedTitle.setLayoutParams(savedTitleParams);
                        layout.addView(savedTitle);
                        ScrollView scroll = new ScrollView(fragment.requireContext());
                        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, fragment.dpToPx(120));
                        scrollParams.bottomMargin = fragment.dpToPx(20);
                        scroll.setLayoutParams(scrollParams);
                        LinearLayout savedList = new LinearLayout(fragment.requireContext());
                        savedList.setOrientation(1);
                        for (String saved : savedMessages) {
                            LinearLayout row = new LinearLayout(fragment.requireContext());
                            row.setOrientation(0);
                            row.setGravity(16);
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                            rowParams.bottomMargin = fragment.dpToPx(8);
                            row.setLayoutParams(rowParams);
                            row.setPadding(fragment.dpToPx(12), fragment.dpToPx(10), fragment.dpToPx(12), fragment.dpToPx(10));
                            GradientDrawable rowBackground = new GradientDrawable();
                            rowBackground.setColor(Color.parseColor("#0F172A"));
                            rowBackground.setCornerRadius(fragment.dpToPx(10));
                            row.setBackground(rowBackground);
                            row.setClickable(true);
                            row.setFocusable(true);
                            TextView rowText = new TextView(fragment.requireContext());
                            rowText.setText(saved);
                            rowText.setTextColor(-1);
                            rowText.setTextSize(13.0F);
                            rowText.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                            rowText.setMaxLines(2);
                            rowText.setEllipsize(TextUtils.TruncateAt.END);
                            row.addView(rowText);
                            // Each row's listener holds the shared input and that row's own
                            // caption text.
                            row.setOnClickListener(new ActionClickListener(input, 10, saved));
                            savedList.addView(row);
                        }
                        scroll.addView(savedList);
                        layout.addView(scroll);
                    }
                    LinearLayout buttons = new LinearLayout(fragment.requireContext());
                    buttons.setOrientation(0);
                    buttons.setGravity(16);
                    buttons.setWeightSum(2.0F);
                    buttons.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    // Both action buttons get CaptionClickListeners with the same arguments. They
                    // differ only in the last value: 0 for Appliquer and 1 for Sauver & Appliquer.
                    View applyButton = fragment.createPillButton(Color.parseColor("#14B8A6"),
                            Color.parseColor("#1A14B8A6"), "Appliquer", false);
                    applyButton.setOnClickListener(new CaptionClickListener(fragment, input, folder, button, dialog, 0));
                    buttons.addView(applyButton);
                    String saveLabel = Strings.localize("Sauver & Appliquer");
                    View saveButton = fragment.createPillButton(-1, Color.parseColor("#14B8A6"), saveLabel, true);
                    saveButton.setOnClickListener(new CaptionClickListener(fragment, input, folder, button, dialog, 1));
                    buttons.addView(saveButton);
                    layout.addView(buttons);
                    // The red remove button appears only when a caption exists. Its
                    // FolderActionClickListener gets the same fragment, folder, button and dialog.
                    if (hasMessage) {
                        LinearLayout removeRow = new LinearLayout(fragment.requireContext());
                        removeRow.setOrientation(0);
                        removeRow.setGravity(16);
                        removeRow.setWeightSum(1.0F);
                        LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(-1, -2);
                        removeParams.topMargin = fragment.dpToPx(8);
                        removeRow.setLayoutParams(removeParams);
                        String removeLabel = Strings.localize("Supprimer le message");
                        View removeButton = fragment.createPillButton(Color.parseColor("#EF4444"),
                                Color.parseColor("#1AEF4444"), removeLabel, false);
                        removeButton.setOnClickListener(new FolderActionClickListener(fragment, folder, button, dialog, 4));
                        removeRow.addView(removeButton);
                        layout.addView(removeRow);
                    }
                    dialog.setContentView(layout);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        window.setLayout((int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.92F), -2);
                        window.setGravity(17);
                        window.setSoftInputMode(4);
                    }
                    dialog.show();
                    // Focus is requested after show, and only when no caption exists yet.
                    if (!hasMessage) {
                        input.requestFocus();
                    }
                    return;
                }
            case 11:
                {
                    StudioFragment fragment = (StudioFragment) receiver;
                    Dialog dialog = (Dialog) first;
                    StudioFolder folder = (StudioFolder) second;
                    dialog.dismiss();
                    // The folder is stored in pendingFolder before the picker is launched, so the
                    // fragment already holds it when the picker starts.
                    fragment.pendingFolder = folder;
                    fragment.launchGalleryPicker();
                    return;
                }
            case 12:
                {
                    Context context = (MainActivity) receiver;
                    String id = (String) first;
                    Dialog dialog = (Dialog) second;
                    // An empty id stores nothing, but the dialog still closes. Otherwise the key
                    // is "push_hide_" plus the id, for example push_hide_42.
                    if (!id.isEmpty()) {
                        context.getSharedPreferences("wa_push_prefs", 0).edit().putBoolean("push_hide_".concat(id), true)
                                .apply();
                    }
                    dialog.dismiss();
                    return;
                }
            case 13:
                {
                    MainActivity activity = (MainActivity) receiver;
                    RadioGroup group = (RadioGroup) first;
                    BottomSheetDialog sheet = (BottomSheetDialog) second;
                    // The format is read before the sheet is dismissed. A null group is treated as
                    // id -1 and compared with R.id.rbWav like any other id.
                    boolean asWav = (group != null ? group.getCheckedRadioButtonId() : -1) == R.id.rbWav;
                    sheet.dismiss();
                    ArrayList voiceNotes = activity.getSelectedVoiceNotes();
                    // With no selected voice notes, nothing else happens after the sheet closes.
                    if (!voiceNotes.isEmpty()) {
                        Context applicationContext = activity.getApplicationContext();
                        Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(1);
                        // The progress dialog cannot be cancelled by back or by touching outside,
                        // so its button is the only control it offers.
                        dialog.setCancelable(false);
                        LinearLayout layout = new LinearLayout(activity);
                        layout.setOrientation(1);
                        layout.setGravity(17);
                        layout.setPadding(activity.dp(28), activity.dp(28), activity.dp(28), activity.dp(24));
                        GradientDrawable background = new GradientDrawable();
                        background.setColor(ContextCompat.getColor(activity, R.color.bg_card));
                        background.setCornerRadius(activity.dp(28));
                        layout.setBackground(background);
                        TextView title = new TextView(activity);
                        title.setText(Strings.localize("\ud83c\udf99\ufe0f Fusion des vocaux\u2026"));
                        title.setTextSize(18.0F);
                        title.setTypeface(null, 1);
                        title.setTextColor(ContextCompat.getColor(activity, R.color.text_main));
                        title.setGravity(17);
                        title.setPadding(0, 0, 0, activity.dp(16));
                        layout.addView(title);
                        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                        // The bar runs from 0 to 100, the same maximum as the notification's
                        // progress set below.
                        bar.setMax(100);
                        bar.setScaleY(2.0F);
                        bar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.brand_teal)));
                        bar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#3314B8A6")));
                        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, -2);
                        barParams.bottomMargin = activity.dp(12);
                        layout.addView(bar, barParams);
                        TextView percent = new TextView(activity);
                        percent.setText("0%");
                        percent.setTextColor(ContextCompat.getColor(activity, R.color.text_muted));
                        percent.setGravity(17);
                        percent.setPadding(0, 0, 0, activity.dp(16));
                        layout.addView(percent);
                        MaterialButton button = new MaterialButton(activity, null);
                        button.setText(Strings.localize("R\u00e9duire"));
                        button.setAllCaps(false);
                        button.setTextColor(ContextCompat.getColor(activity, R.color.text_main));
                        button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.bg_dark)));
                        button.setCornerRadius(activity.dp(12));
                        // The Réduire button gets an ActionClickListener holding this dialog and
                        // the application context.
                        button.setOnClickListener(new ActionClickListener(dialog, 14, applicationContext));
                        layout.addView(button, new LinearLayout.LayoutParams(-1, activity.dp(50)));
                        dialog.setContentView(layout);
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.getWindow()
                                    .setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85),
                                    -2);
                        }
                        dialog.show();
                        // An ongoing, low-priority notification with id 1002 starts at 0 of 100 on
                        // channel MIFI_CHANNEL. The same manager and builder are then handed to
                        // the merge task.
                        NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "MIFI_CHANNEL");
                        builder.setSmallIcon(android.R.drawable.stat_sys_download);
                        builder.setContentTitle(Strings.localize("Fusion des vocaux"));
                        builder.setPriority(NotificationCompat.PRIORITY_LOW);
                        builder.setOngoing(true);
                        builder.setOnlyAlertOnce(true);
                        builder.setProgress(100, 0, false);
                        notificationManager.notify(1002, builder.build());
                        // The merge runs on a new thread, not the UI thread. It gets the bar,
                        // percent label, notification manager, builder and dialog created above,
                        // plus the WAV choice.
                        new Thread(new VoiceMergeTask(activity, applicationContext, voiceNotes, asWav, bar, percent,
                                notificationManager, builder, dialog)).start();
                    }
                    return;
                }
            case 14:
                {
                    SettingsActivity activity = (SettingsActivity) receiver;
                    BottomSheetDialog menuSheet = (BottomSheetDialog) first;
                    String[] entry = (String[]) second;
                    menuSheet.dismiss();
                    // The menu entry is a three-element array: questionnaire key, icon and title.
                    String key = entry[0];
                    String icon = entry[1];
                    String title = entry[2];
                    ComplaintField[] questions = (ComplaintField[]) SettingsActivity.questionnaires.get(key);
                    // An unknown key leaves the menu dismissed and opens nothing.
                    if (questions != null) {
                        int length = questions.length;
                        // One-element arrays hold the current step and the pending answer, so the
                        // renderer and the navigation listeners all read and write the same
                        // values. answers has one slot per question.
                        int[] step = {0};
                        String[] answers = new String[length];
                        String[] pendingAnswer = {null};
                        app.ui.SheetDialog sheet = new app.ui.SheetDialog(activity);
                        LinearLayout layout = activity.createSheetLayout();
                        TextView titleView = new TextView(activity);
                        titleView.setText(icon + "  " + title);
                        titleView.setTextSize(16.0F);
                        titleView.setTypeface(null, 1);
                        int accentColor = SettingsActivity.accentColor;
                        titleView.setTextColor(accentColor);
                        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
                        titleParams.bottomMargin = activity.dp(4);
                        titleView.setLayoutParams(titleParams);
                        layout.addView(titleView);
                        TextView counter = new TextView(activity);
                        counter.setTextSize(12.0F);
                        counter.setTextColor(activity.textSecondary);
                        LinearLayout.LayoutParams counterParams = new LinearLayout.LayoutParams(-1, -2);
                        counterParams.bottomMargin = activity.dp(10);
                        counter.setLayoutParams(counterParams);
                        layout.addView(counter);
                        LinearLayout segments = new LinearLayout(activity);
                        segments.setOrientation(0);
                        LinearLayout.LayoutParams segmentsParams = new LinearLayout.LayoutParams(-1, activity.dp(3));
                        segmentsParams.bottomMargin = activity.dp(18);
                        segments.setLayoutParams(segmentsParams);
                        int gap = activity.dp(3);
                        View[] segmentViews = new View[length];
                        // One thin segment per question shares the row width equally, and every
                        // segment after the first gets a 3 dp left gap. For example, 4 questions
                        // give 4 segments and 3 gaps.
                        for (int index = 0; index < length; index++) {
                            View segment = new View(activity);
                            LinearLayout.LayoutParams segmentParams = new LinearLayout.LayoutParams(0, activity.dp(3), 1.0F);
                            if (index > 0) {
                                segmentParams.leftMargin = gap;
                            }
                            GradientDrawable segmentBackground = new GradientDrawable();
                            segmentBackground.setCornerRadius(activity.dp(2));
                            segmentBackground.setColor(Color.parseColor("#334155"));
                            segment.setBackground(segmentBackground);
                            segment.setLayoutParams(segmentParams);
                            segmentViews[index] = segment;
                            segments.addView(segment);
                        }
                        layout.addView(segments);
                        TextView questionView = new TextView(activity);
                        questionView.setTextSize(15.0F);
                        questionView.setTypeface(null, 1);
                        questionView.setTextColor(activity.textPrimary);
                        questionView.setLineSpacing(0.0F, 1.3F);
                        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(-1, -2);
                        questionParams.bottomMargin = activity.dp(16);
                        questionView.setLayoutParams(questionParams);
                        layout.addView(questionView);
                        LinearLayout options = new LinearLayout(activity);
                        options.setOrientation(1);
                        options.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        layout.addView(options);
                        // Both a single-line and a multi-line input are added. The step renderer
                        // receives both, together with the options container.
                        EditText singleLineInput = activity.createInput(Strings.localize("Votre r\u00e9ponse\u2026"));
                        singleLineInput.setSingleLine(true);
                        layout.addView(singleLineInput);
                        EditText multiLineInput = activity.createInput(Strings.localize("Votre r\u00e9ponse\u2026"));
                        multiLineInput.setMinLines(3);
                        multiLineInput.setMaxLines(7);
                        multiLineInput.setGravity(8388659);
                        layout.addView(multiLineInput);
                        layout.addView(activity.createSpacer(activity.dp(16)));
                        LinearLayout navigation = new LinearLayout(activity);
                        navigation.setOrientation(0);
                        navigation.setGravity(16);
                        navigation.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        TextView previousButton = new TextView(activity);
                        previousButton.setText(Strings.localize("\u2190 Pr\u00e9c\u00e9dent"));
                        previousButton.setTextSize(13.0F);
                        previousButton.setTypeface(null, 1);
                        previousButton.setTextColor(activity.textSecondary);
                        previousButton.setPadding(activity.dp(14), activity.dp(12), activity.dp(14), activity.dp(12));
                        previousButton.setClickable(true);
                        previousButton.setFocusable(true);
                        GradientDrawable previousBackground = new GradientDrawable();
                        previousBackground.setColor(activity.cardBackground);
                        previousBackground.setCornerRadius(activity.dp(20));
                        previousBackground.setStroke(activity.dp(1), activity.borderColor);
                        previousButton.setBackground(previousBackground);
                        LinearLayout.LayoutParams previousParams = new LinearLayout.LayoutParams(-2, -2);
                        previousParams.rightMargin = activity.dp(8);
                        previousButton.setLayoutParams(previousParams);
                        TextView nextButton = new TextView(activity);
                        nextButton.setTextSize(13.0F);
                        nextButton.setTypeface(null, 1);
                        nextButton.setTextColor(Color.parseColor("#0F172A"));
                        nextButton.setPadding(activity.dp(18), activity.dp(12), activity.dp(18), activity.dp(12));
                        nextButton.setClickable(true);
                        nextButton.setFocusable(true);
                        GradientDrawable nextBackground = new GradientDrawable();
                        nextBackground.setColor(accentColor);
                        nextBackground.setCornerRadius(activity.dp(20));
                        nextButton.setBackground(nextBackground);
                        nextButton.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                        nextButton.setGravity(17);
                        navigation.addView(previousButton);
                        navigation.addView(nextButton);
                        layout.addView(navigation);
                        // Holder so the step renderer can be re-run from the navigation listeners
                        Runnable[] render = {null};
                        // The renderer is stored in a holder it also receives, so it and the
                        // navigation listeners can run it again after the step changes.
                        render[0] = new QuestionStepRunnable(activity, step, questions, counter, length, segmentViews,
                                questionView, options, singleLineInput, multiLineInput, pendingAnswer, answers, render,
                                previousButton, nextButton);
                        // The same saveAnswer task goes to both the previous listener (type 16)
                        // and the next listener.
                        SettingsActionTask saveAnswer = new SettingsActionTask(step, questions, pendingAnswer, answers,
                                singleLineInput, multiLineInput);
                        // The previous button reuses this class with type 16, passing the save
                        // task, the step array and the render holder.
                        previousButton.setOnClickListener(new MultiClickListener(saveAnswer, step, render, 16));
                        nextButton.setOnClickListener(new SurveyNextClickListener(activity, saveAnswer, step, questions,
                                answers, length, render, sheet, key, title));
                        // The first step is rendered before the sheet is shown, so the sheet opens
                        // with step 0 already filled in.
                        render[0].run();
                        SettingsActivity.showSheet(sheet, layout);
                    }
                    return;
                }
            case 15:
                {
                    String[] selectedEmoji = (String[]) receiver;
                    String emoji = (String) first;
                    TextView label = (TextView) second;
                    // The choice is written into the shared one-element array, where other code
                    // reads it later. The label shows the localized prefix followed by the emoji.
                    selectedEmoji[0] = emoji;
                    label.setText(Strings.localize("\u00c9moji s\u00e9lectionn\u00e9 : ") + emoji);
                    return;
                }
            case 16:
                {
                    Runnable saveAnswer = (Runnable) receiver;
                    int[] step = (int[]) first;
                    Runnable[] render = (Runnable[]) second;
                    // Order matters: the current step's answer is saved before step[0] moves back,
                    // and then the holder's renderer redraws. From step 2 it saves answer 2 and
                    // shows step 1.
                    saveAnswer.run();
                    step[0]--;
                    render[0].run();
                    return;
                }
            case 17:
                {
                    SettingsActivity activity = (SettingsActivity) receiver;
                    Dialog dialog = (Dialog) first;
                    SharedPreferences preferences = (SharedPreferences) second;
                    // The dialog closes before the complaint dialog opens with the same
                    // preferences.
                    dialog.dismiss();
                    activity.showComplaintDialog(preferences);
                    return;
                }
            case 18:
                {
                    boolean[] fullscreen = (boolean[]) receiver;
                    ImageButton button = (ImageButton) first;
                    int[] state = (int[]) second;
                    // fullscreen[0] ^= true flips the shared flag and yields the new value, which
                    // picks the icon: the exit icon when fullscreen is now on.
                    button.setImageResource((fullscreen[0] ^= true) ? R.drawable.ic_pl_fullscreen_exit
                            : R.drawable.ic_pl_fullscreen);
                    // The content description follows the new state, so it stays in step with the
                    // icon.
                    button.setContentDescription(Strings.localize(fullscreen[0] ? "Vue normale" : "Plein \u00e9cran"));
                    // Every toggle sets state[4] to -1, so the array must have at least five
                    // elements.
                    state[4] = -1;
                    return;
                }
            default:
                {
                    // Any type outside 0–18 ends here. The dialog closes before the selection is
                    // handled.
                    Dialog dialog = (Dialog) receiver;
                    Activity activity = (Activity) first;
                    List list = (List) second;
                    dialog.dismiss();
                    StatusUtils.handleSelection(activity, list);
                    return;
                }
        }
    }

    /**
     * General constructor. Its argument order (receiver, first, second, type) differs from the
     * field order, so callers must match the casts of the chosen case; type 16, for example, takes
     * the save task, the step array and the render holder.
     */
    public MultiClickListener(Object receiver, Object first, Object second, int type) {
        this.type = type;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
    }
}
