/*
 * One Runnable class serves several unrelated jobs, chosen by kind, with owner and payload cast to
 * whatever that branch expects. Kind 0 refreshes a downloads list. Kind 1 reports an import
 * failure. Kind 2 scans the status folder, compares it with saved copies and posts a confirm
 * sheet. Kind 3 appends an export segment, kind 4 reports a merge result, kind 5 shows the
 * voice-note dialog, kind 6 runs a script in a WebView, and any other kind starts audio playback.
 * downloadAll is the entry point that starts kind 2 on its own thread.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.ViewUtils;
import app.main.AudioPlayer;
import app.main.CompletionListener;
import app.main.DismissAction;
import app.main.DownloadCallback;
import app.main.DownloadConfirmTask;
import app.main.FileFilters;
import app.main.MediaPlayback;
import app.main.ImportCallback;
import app.main.MediaItem;
import app.main.MediaJsBridge;
import app.main.MergeResult;
import app.main.MiniPlayerTask;
import app.main.ScrollHeightLimiter;
import app.main.SeekListener;
import app.main.Strings;
import app.main.VideoJoiner;
import app.main.VideoUtils;
import app.main.WhatsAppPaths;
import app.media.ExportState;
import app.media.StudioClickListener;
import app.status.ui.DialogDismissListener;
import app.status.ui.MultiClickListener;
import androidx.documentfile.provider.DocumentFile;

import com.belvifen.mifistatut.TousTelechargesActivity;
import com.belvifen.mifistatut.Utils.VocalPlaybackService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class VoiceTask implements Runnable {
    /**
     * Selects the branch in run: 0 through 6 each have a case, and any other value falls to the
     * playback branch.
     */
    public final int kind;
    /**
     * Cast in run to the receiver that kind needs: an activity, callback, export state, WebView or
     * JS bridge.
     */
    public final Object owner;
    /**
     * Cast in run to that branch's argument: a list, message, dialog, merge result, script or file
     * path.
     */
    public final Object payload;

    /**
     * "Tout télécharger": a wait dialog while the status folder is scanned off the UI thread; the
     * scan (kind 2) then opens the confirm sheet.
     */
    public static void downloadAll(Activity activity) {
        android.app.ProgressDialog wait = new android.app.ProgressDialog(activity);
        wait.setMessage(Strings.translate("Recherche des statuts…"));
        // Not cancelable, so it stays up for the whole scan; the scan hands it on to
        // DownloadConfirmTask together with the results.
        wait.setCancelable(false);
        wait.show();
        // The scan does file I/O on this new thread; kind 2 posts back to the main looper itself,
        // so the caller does not wait.
        new Thread(new VoiceTask(activity, 2, wait)).start();
    }

    /**
     * Parameters come as owner, kind, payload. Owner and payload must have the types the chosen
     * kind casts to, or run throws ClassCastException.
     */
    public VoiceTask(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Touches views, so it must run on the UI thread. The activity's existing list is
            // cleared and refilled in place rather than replaced, then the adapter is notified.
            case 0: {
                TousTelechargesActivity activity = (TousTelechargesActivity) owner;
                List items = (List) payload;
                ArrayList downloads = activity.downloads;
                downloads.clear();
                downloads.addAll(items);
                activity.downloadsList.getAdapter().notifyDataSetChanged();
                // The empty view shows only when no downloads
                // remain.
                activity.emptyView.setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
                return;
            }
            case 1:
                ((ImportCallback) owner).onFailure((String) payload);
                return;
            // Runs on the thread started by downloadAll: collect the status files, drop those
            // already saved, total the rest by type, read free space, then post everything to the
            // main looper.
            case 2: {
                Activity activity = (Activity) owner;
                Dialog dialog = (Dialog) payload;
                ArrayList items = new ArrayList();
                // From API 29 the folder is read through a persisted document-tree URI; when none
                // is found, items stays empty and the sheet sees zero files.
                if (Build.VERSION.SDK_INT >= 29) {
                    Uri uri = WhatsAppPaths.findPersistedTreeUri(activity);
                    if (uri != null) {
                        for (DocumentFile item : DocumentFile.fromTreeUri(activity, uri).listFiles()) {
                            String name = item.getName();
                            // Skips unnamed entries, the .nomedia marker and zero-length files.
                            if (name != null && !name.equals(".nomedia") && item.length() > 0) {
                                // The isAudio flag is set from the .mp4 test here, and the totals
                                // below count isAudio items as videos.
                                boolean isMp4 = name.endsWith(".mp4");
                                // Extension tests are case-sensitive, so "photo.jpg" is taken but
                                // "PHOTO.JPG" is skipped.
                                int isImage = !name.endsWith(".jpg") && !name.endsWith(".jpeg") && !name.endsWith(".png") ? 0 : 1;
                                if (isMp4 || isImage != 0) {
                                    MediaItem mediaItem = new MediaItem();
                                    mediaItem.isAudio = isMp4;
                                    mediaItem.size = item.length();
                                    mediaItem.name = name;
                                    // This branch keeps the DocumentFile in thumbnail; the File
                                    // branch below fills file instead.
                                    mediaItem.thumbnail = item;
                                    items.add(mediaItem);
                                }
                            }
                        }
                    }
                } else {
                    // File.listFiles returns null when the path is not a readable directory, hence
                    // the null check before the loop.
                    File[] files = WhatsAppPaths.findStatusDir().listFiles();
                    if (files != null) {
                        for (File entry : files) {
                            String name = entry.getName();
                            // isFile drops subfolders; apart from that, the filters match the tree
                            // branch.
                            if (!name.equals(".nomedia") && entry.isFile() && entry.length() > 0) {
                                boolean isMp4 = name.endsWith(".mp4");
                                int isImage = !name.endsWith(".jpg") && !name.endsWith(".jpeg") && !name.endsWith(".png") ? 0 : 1;
                                if (isMp4 || isImage != 0) {
                                    MediaItem mediaItem = new MediaItem();
                                    mediaItem.isAudio = isMp4;
                                    mediaItem.size = entry.length();
                                    mediaItem.name = name;
                                    mediaItem.file = entry;
                                    items.add(mediaItem);
                                }
                            }
                        }
                    }
                }
                ArrayList toDownload = new ArrayList();
                // Existing copies are looked for in the "Tous status" folder under the public
                // Downloads directory.
                File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Tous status");
                int alreadyCount = 0;
                for (MediaItem mediaItem : (ArrayList<MediaItem>)items) {
                    File target = new File(downloadDir, mediaItem.name);
                    // && binds tighter than ||, so an item is skipped when a same-named copy of
                    // exactly the same size exists or ViewUtils.isSaved reports it. For example, a
                    // 2 MB a.mp4 whose copy is 1.5 MB is downloaded again unless isSaved says
                    // otherwise.
                    if (target.exists() && target.length() == mediaItem.size || ViewUtils.isSaved(activity, mediaItem.name)) {
                        alreadyCount++;
                        continue;
                    }
                    toDownload.add(mediaItem);
                }
                // Two .mp4 files of 3 MB and 5 MB plus one 1 MB .jpg give videoCount 2, videoBytes
                // 8 MB, imageCount 1 and imageBytes 1 MB.
                long videoBytes = 0;
                int imageCount = 0;
                long imageBytes = 0;
                int videoCount = 0;
                for (MediaItem mediaItem : (ArrayList<MediaItem>)toDownload) {
                    if (mediaItem.isAudio) {
                        videoBytes += mediaItem.size;
                        videoCount++;
                        continue;
                    }
                    imageBytes += mediaItem.size;
                    imageCount++;
                }
                // Free space on the primary external storage goes to the sheet alongside the
                // totals.
                long availableBytes = new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
                new Handler(Looper.getMainLooper()).post(new DownloadConfirmTask(dialog, items, activity, toDownload, alreadyCount, imageCount, imageBytes, videoCount, videoBytes, availableBytes));
                return;
            }
            case 3: {
                ExportState state = (ExportState) owner;
                String message = (String) payload;
                // Once VideoUtils.cancelled is set, late segment messages are dropped instead of
                // appended.
                if (!VideoUtils.cancelled) {
                    state.appendSegment(message);
                }
                return;
            }
            case 4:
                ((DownloadCallback) owner).onFileSaved(VideoJoiner.describeMergeResult((MergeResult) payload));
                return;
            case 5: {
                Activity activity = (Activity) owner;
                List items = (List) payload;
                MediaPlayer player = AudioPlayer.player;
                // When FileFilters.hasAccess is true, MediaPlayback.showVoices shows the list.
                // Otherwise the dialog is built here, unless the activity is finishing, since a
                // dialog cannot be shown on a closing window.
                if (FileFilters.hasAccess(activity)) {
                    MediaPlayback.showVoices(activity, items);
                } else if (!activity.isFinishing()) {
                    Dialog dialog = new Dialog(activity);
                    // Stored in the static AudioPlayer.dialog so code outside this method can
                    // reach the open dialog.
                    AudioPlayer.dialog = dialog;
                    dialog.requestWindowFeature(1);
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(1);
                    GradientDrawable cardBackground = new GradientDrawable();
                    cardBackground.setColor(Color.parseColor("#1E293B"));
                    cardBackground.setCornerRadius((float) AudioPlayer.dpToPx(activity, 24));
                    cardBackground.setStroke(AudioPlayer.dpToPx(activity, 1), Color.parseColor("#27272A"));
                    layout.setBackground(cardBackground);
                    layout.setPadding(AudioPlayer.dpToPx(activity, 20), AudioPlayer.dpToPx(activity, 20), AudioPlayer.dpToPx(activity, 20), AudioPlayer.dpToPx(activity, 20));
                    LinearLayout header = new LinearLayout(activity);
                    header.setOrientation(0);
                    header.setGravity(16);
                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
                    headerParams.bottomMargin = AudioPlayer.dpToPx(activity, 16);
                    header.setLayoutParams(headerParams);
                    TextView title = new TextView(activity);
                    // Only the prefix goes through Strings.localize; the count is appended after
                    // it, so three files read "… (3)".
                    title.setText(Strings.localize("\ud83c\udfb5  Mes vocaux  (") + items.size() + ")");
                    title.setTextSize(16.0f);
                    title.setTypeface(null, 1);
                    title.setTextColor(Color.parseColor("#F4F4F5"));
                    title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                    header.addView(title);
                    TextView exportButton = new TextView(activity);
                    exportButton.setText("\u2b06");
                    exportButton.setTextSize(18.0f);
                    exportButton.setGravity(17);
                    exportButton.setTextColor(Color.parseColor("#14B8A6"));
                    GradientDrawable exportBackground = new GradientDrawable();
                    exportBackground.setColor(Color.parseColor("#1A14B8A6"));
                    exportBackground.setCornerRadius((float) AudioPlayer.dpToPx(activity, 10));
                    exportButton.setBackground(exportBackground);
                    exportButton.setPadding(AudioPlayer.dpToPx(activity, 10), AudioPlayer.dpToPx(activity, 6), AudioPlayer.dpToPx(activity, 10), AudioPlayer.dpToPx(activity, 6));
                    exportButton.setClickable(true);
                    exportButton.setFocusable(true);
                    exportButton.setOnClickListener(new MultiClickListener(dialog, activity, items, 19));
                    header.addView(exportButton);
                    TextView closeButton = new TextView(activity);
                    closeButton.setText("  \u2715");
                    closeButton.setTextSize(18.0f);
                    closeButton.setGravity(17);
                    closeButton.setTextColor(Color.parseColor("#94A3B8"));
                    closeButton.setClickable(true);
                    closeButton.setFocusable(true);
                    closeButton.setOnClickListener(new DialogDismissListener(dialog, 9));
                    header.addView(closeButton);
                    layout.addView(header);
                    // An empty list gets a hint text instead of the scrolling list.
                    if (items.isEmpty()) {
                        TextView emptyView = new TextView(activity);
                        emptyView.setText(Strings.localize("Aucun vocal.\nFusionnez des vocaux dans l'application."));
                        emptyView.setTextColor(Color.parseColor("#94A3B8"));
                        emptyView.setTextSize(13.0f);
                        emptyView.setGravity(17);
                        emptyView.setPadding(0, AudioPlayer.dpToPx(activity, 20), 0, AudioPlayer.dpToPx(activity, 20));
                        layout.addView(emptyView);
                    } else {
                        ScrollView scrollView = new ScrollView(activity);
                        scrollView.setVerticalScrollBarEnabled(false);
                        // The cap is 60% of the screen height, e.g. 1200 px on a 2000 px screen.
                        // ScrollHeightLimiter applies it after layout, since the ScrollView itself
                        // wraps its content.
                        int maxHeight = (int) ((float) activity.getResources().getDisplayMetrics().heightPixels * 0.6f);
                        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollHeightLimiter(scrollView, maxHeight));
                        LinearLayout listLayout = new LinearLayout(activity);
                        listLayout.setOrientation(1);
                        for (int index = 0; index < items.size(); index++) {
                            // Here every item must be a File; other types throw
                            // ClassCastException.
                            File file = (File) items.get(index);
                            // Removes one trailing audio extension, case-sensitively: "note.opus"
                            // shows as "note", while "NOTE.OPUS" stays as it is.
                            String displayName = file.getName().replaceAll("\\.(opus|mp3|ogg|m4a|wav|aac)$", "");
                            String durationText;
                            try {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                String durationValue;
                                try {
                                    retriever.setDataSource(file.getAbsolutePath());
                                    // The duration is in milliseconds.
                                    durationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                } finally {
                                    // Released in finally, so the retriever is freed even when
                                    // setDataSource throws.
                                    retriever.release();
                                }
                                if (durationValue != null) {
                                    long durationMs = Long.parseLong(durationValue);
                                    // Minutes are not capped: 125000 ms gives "2:05", 3725000 ms
                                    // gives "62:05".
                                    durationText = String.format(Locale.ROOT, "%d:%02d", durationMs / 60000L, durationMs % 60000 / 1000L);
                                } else {
                                    durationText = "--:--";
                                }
                            } catch (Exception ex) {
                                // Any failure, including a non-numeric duration from
                                // Long.parseLong, shows "--:--" instead of breaking the list.
                                durationText = "--:--";
                            }
                            long sizeBytes = file.length();
                            // Below 1024 bytes it shows bytes; below 1 MiB it shows whole Ko,
                            // truncated (1536 shows "1 Ko"); above that it shows one decimal, e.g.
                            // 1572864 shows "1.5 Mo". Locale.ROOT keeps the dot as the decimal
                            // separator.
                            String sizeText = sizeBytes < 1024 ? sizeBytes + " o"
                                    : sizeBytes < 1048576 ? sizeBytes / 1024 + " Ko"
                                    : String.format(Locale.ROOT, "%.1f Mo", (double) sizeBytes / 1048576.0);
                            LinearLayout itemLayout = new LinearLayout(activity);
                            itemLayout.setOrientation(1);
                            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
                            itemParams.bottomMargin = AudioPlayer.dpToPx(activity, 8);
                            itemLayout.setLayoutParams(itemParams);
                            LinearLayout rowLayout = new LinearLayout(activity);
                            rowLayout.setOrientation(0);
                            rowLayout.setPadding(AudioPlayer.dpToPx(activity, 12), AudioPlayer.dpToPx(activity, 12), AudioPlayer.dpToPx(activity, 12), AudioPlayer.dpToPx(activity, 12));
                            rowLayout.setGravity(16);
                            GradientDrawable rowBackground = new GradientDrawable();
                            rowBackground.setColor(Color.parseColor("#0F172A"));
                            rowBackground.setCornerRadius((float) AudioPlayer.dpToPx(activity, 12));
                            rowLayout.setBackground(rowBackground);
                            TextView audioIcon = new TextView(activity);
                            audioIcon.setText("\ud83c\udfb5");
                            audioIcon.setTextSize(20.0f);
                            audioIcon.setGravity(17);
                            audioIcon.setLayoutParams(new LinearLayout.LayoutParams(AudioPlayer.dpToPx(activity, 36), AudioPlayer.dpToPx(activity, 36)));
                            rowLayout.addView(audioIcon);
                            LinearLayout textColumn = new LinearLayout(activity);
                            textColumn.setOrientation(1);
                            textColumn.setPadding(AudioPlayer.dpToPx(activity, 10), 0, 0, 0);
                            textColumn.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                            TextView nameView = new TextView(activity);
                            nameView.setText(displayName);
                            nameView.setTextSize(13.0f);
                            nameView.setTypeface(null, 1);
                            nameView.setTextColor(Color.parseColor("#F4F4F5"));
                            nameView.setMaxLines(1);
                            nameView.setEllipsize(TextUtils.TruncateAt.END);
                            textColumn.addView(nameView);
                            TextView detailsView = new TextView(activity);
                            detailsView.setText(durationText + "  \u00b7  " + sizeText);
                            detailsView.setTextSize(11.0f);
                            detailsView.setTextColor(Color.parseColor("#94A3B8"));
                            LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(-2, -2);
                            detailsParams.topMargin = AudioPlayer.dpToPx(activity, 2);
                            detailsView.setLayoutParams(detailsParams);
                            textColumn.addView(detailsView);
                            rowLayout.addView(textColumn);
                            SeekBar seekBar = new SeekBar(activity);
                            seekBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#14B8A6")));
                            seekBar.setThumbTintList(ColorStateList.valueOf(Color.parseColor("#14B8A6")));
                            ViewGroup.MarginLayoutParams seekParams = new LinearLayout.LayoutParams(-1, -2);
                            seekParams.setMargins(AudioPlayer.dpToPx(activity, 12), AudioPlayer.dpToPx(activity, 4), AudioPlayer.dpToPx(activity, 12), AudioPlayer.dpToPx(activity, 2));
                            seekBar.setLayoutParams(seekParams);
                            // Starts hidden; the row's StudioClickListener receives the seek bar,
                            // the play button, the row layout and the file.
                            seekBar.setVisibility(View.GONE);
                            TextView playButton = new TextView(activity);
                            // The play button's first look comes from ViewUtils.setEnabledState
                            // with false; no text is set here.
                            ViewUtils.setEnabledState(playButton, false);
                            playButton.setTextSize(16.0f);
                            playButton.setGravity(17);
                            playButton.setTextColor(Color.parseColor("#14B8A6"));
                            GradientDrawable playBackground = new GradientDrawable();
                            playBackground.setShape(1);
                            playBackground.setColor(Color.parseColor("#1A14B8A6"));
                            playButton.setBackground(playBackground);
                            playButton.setLayoutParams(new LinearLayout.LayoutParams(AudioPlayer.dpToPx(activity, 42), AudioPlayer.dpToPx(activity, 42)));
                            playButton.setClickable(true);
                            playButton.setFocusable(true);
                            rowLayout.addView(playButton);
                            itemLayout.addView(rowLayout);
                            itemLayout.addView(seekBar);
                            // The row index is passed so the listener knows which entry it belongs
                            // to.
                            playButton.setOnClickListener(new StudioClickListener(index, playButton, seekBar, itemLayout, file, activity));
                            seekBar.setOnSeekBarChangeListener(new SeekListener());
                            listLayout.addView(itemLayout);
                        }
                        scrollView.addView(listLayout);
                        layout.addView(scrollView);
                    }
                    dialog.setContentView(layout);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // A fully transparent window background lets the rounded card drawable
                        // show its corners.
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        // Width is 88% of the screen width, e.g. 950 px on a 1080 px screen;
                        // height wraps the content.
                        window.setLayout((int) ((float) activity.getResources().getDisplayMetrics().widthPixels * 0.88f), -2);
                        window.setGravity(17);
                        window.setDimAmount(0.6f);
                        window.addFlags(2);
                    }
                    // Tapping outside also closes the dialog, and either way of closing runs
                    // DismissAction(1).
                    dialog.setOnDismissListener(new DismissAction(1));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                return;
            }
            case 6:
                ((WebView) owner).evaluateJavascript((String) payload, null);
                return;
            default: {
                // Plays the audio file at path through the shared static MediaPlayback.player.
                MediaJsBridge bridge = (MediaJsBridge) owner;
                String path = (String) payload;
                try {
                    // Any previous player is released first, so only one MediaPlayback.player
                    // exists at a time.
                    MediaPlayer currentPlayer = MediaPlayback.player;
                    if (currentPlayer != null) {
                        currentPlayer.release();
                        MediaPlayback.player = null;
                    }
                    MediaPlayback.player = new MediaPlayer();
                    MediaPlayback.player.setWakeMode(bridge.activity.getApplicationContext(), 1);
                    MediaPlayback.player.setDataSource(path);
                    // prepare is synchronous and blocks until the source is ready or throws.
                    MediaPlayback.player.prepare();
                    // MediaPlayback.prepareStart runs after prepare and before start.
                    MediaPlayback.prepareStart();
                    MediaPlayback.player.start();
                    Context appContext = MediaPlayback.appContext;
                    // The playback notification is refreshed only when MediaPlayback.appContext
                    // has been set.
                    if (appContext != null) {
                        VocalPlaybackService.updateNotification(appContext);
                    }
                    // The completion listener is attached after start and gets the bridge.
                    MediaPlayback.player.setOnCompletionListener(new CompletionListener(bridge));
                } catch (Exception ex) {
                    // Any failure while setting up or starting playback posts
                    // MiniPlayerTask(bridge, 1) onto the bridge's WebView instead of throwing.
                    MiniPlayerTask task = new MiniPlayerTask(bridge, 1);
                    bridge.webView.post(task);
                }
                return;
            }
        }
    }
}
