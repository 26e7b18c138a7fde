/*
 * Confirm handler for a download selection sheet. It requires at least one type ticked and checks
 * that the chosen types fit in free space, then dismisses the sheet and filters the items by type.
 * For accounts without a subscription it trims the list to the free allowance. It then shows a
 * non-cancelable progress dialog and runs a BackgroundTask on a single-thread executor. The
 * dialog, progress bar, status text and cancel flag sit in one DownloadDialogState, which is
 * handed to both that task and the cancel button's listener.
 */
package app.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.download.DialogStateHolder;
import app.download.DownloadDialogState;
import app.player.BackgroundTask;
import app.prefs.PrefsHelper;
import app.progress.ProgressTracker;
import app.status.ui.ActionClickListener;
import app.ui.SheetDialog;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadStartClickListener implements View.OnClickListener {

	public final CheckBox videoCheck;
    public final CheckBox audioCheck;
    public final Activity activity;
    /**
     * Byte totals given by the caller for the video items, the audio items and free storage;
     * onClick compares them.
     */
    public final long videoBytes;
    public final long audioBytes;
    public final long freeBytes;
    public final SheetDialog dialog;
    /**
     * Raw list whose elements are cast to MediaItem when filtering.
     */
    public final List items;

    public DownloadStartClickListener(CheckBox videoCheck, CheckBox audioCheck, Activity activity, long videoBytes, long audioBytes, long freeBytes, SheetDialog dialog, List items) {
        this.videoCheck = videoCheck;
        this.audioCheck = audioCheck;
        this.activity = activity;
        this.videoBytes = videoBytes;
        this.audioBytes = audioBytes;
        this.freeBytes = freeBytes;
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public final void onClick(View v) {
        boolean wantVideo = videoCheck.isChecked();
        boolean wantAudio = audioCheck.isChecked();
        if (!wantVideo && !wantAudio) {
            Toast.makeText(activity, Strings.translate("Sélectionnez au moins un type"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only ticked types count. Example: video 300 MB and audio 20 MB with only audio ticked
        // needs 20 MB. A need equal to the free space still passes.
        long needed = (wantVideo ? videoBytes : 0L) + (wantAudio ? audioBytes : 0L);
        if (needed > freeBytes) {
            Toast.makeText(activity, Strings.translate("❌ Espace de stockage insuffisant"), Toast.LENGTH_LONG).show();
            return;
        }

        // The sheet closes before the account checks, so the upgrade-prompt return below also
        // leaves it dismissed.
        dialog.dismiss();
        List<MediaItem> toDownload = new ArrayList<>();
        for (MediaItem item : (List<MediaItem>) items) {
            // Audio items stay when audio is wanted; all other items stay when video is wanted.
            boolean bothAccepted = item.isAudio && wantAudio || !item.isAudio && wantVideo;
            if (bothAccepted) toDownload.add(item);
        }
        // Without a subscription, a limit of zero or less shows the upgrade prompt and starts
        // nothing. A larger list is cut from the end: 7 items with a limit of 3 keeps the first 3.
        if (!AccessManager.isSubscriptionActive(activity)) {
            int freeLimit = AccountLimits.getFreeLimit(activity);
            if (freeLimit <= 0) {
                AccountLimits.showUpgradePrompt(activity);
                return;
            }
            if (toDownload.size() > freeLimit) {
                Toast.makeText(activity, Strings.translate("Compte gratuit : seulement ")
                        + freeLimit + Strings.translate(" statut(s) seront téléchargés."), Toast.LENGTH_LONG).show();
                while (toDownload.size() > freeLimit)
                    toDownload.remove(toDownload.size() - 1);
            }
        }

        // Fixed after trimming; it becomes the progress bar maximum and the "0 / total" starting
        // text.
        final int total = toDownload.size();
        // In this method it is only handed to the cancel button's listener.
        ProgressTracker doneCount = new ProgressTracker(activity, 4);
        // Avec dialog custom
        DownloadDialogState downloadState = new DownloadDialogState((DialogStateHolder) null);
        // A fresh flag for each download, kept in the state object that both the background task
        // and the cancel listener receive.
        downloadState.cancelled = new AtomicBoolean(false);


        // Not cancelable, so back or an outside touch cannot close it.
        downloadState.dialog = new Dialog(activity);
        ((Dialog) downloadState.dialog).requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((Dialog) downloadState.dialog).setCancelable(false);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(PrefsHelper.dp(activity, 24), PrefsHelper.dp(activity, 32), PrefsHelper.dp(activity, 24), PrefsHelper.dp(activity, 24));
        layout.setGravity(Gravity.CENTER);

        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.parseColor("#1E293B"));
        card.setCornerRadius(PrefsHelper.dp(activity, 28));
        layout.setBackground(card);

        TextView title = new TextView(activity);
        title.setText(Strings.translate("Téléchargement en cours..."));
        title.setTextSize(18);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor("#14B8A6"));
        title.setPadding(0, 0, 0, PrefsHelper.dp(activity, 20));
        layout.addView(title);

        // The horizontal style gives a determinate bar; its maximum is the number of items to
        // download.
        downloadState.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        ((ProgressBar) downloadState.progressBar).setMax(total);
        ((ProgressBar) downloadState.progressBar).setProgressTintList(android.content.res.ColorStateList.valueOf(Color.parseColor("#14B8A6")));
        ((ProgressBar) downloadState.progressBar).setProgressBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.parseColor("#3314B8A6")));
        ((ProgressBar) downloadState.progressBar).setScaleY(2f);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams pbLp = new LinearLayout.LayoutParams(-1, -2);
        ((ProgressBar) downloadState.progressBar).setLayoutParams(pbLp);
        layout.addView((ProgressBar) downloadState.progressBar);

        downloadState.statusView = new TextView(activity);
        ((TextView) downloadState.statusView).setText("0 / " + total + " terminés");
        ((TextView) downloadState.statusView).setTextColor(Color.parseColor("#94A3B8"));
        ((TextView) downloadState.statusView).setTextSize(14);
        ((TextView) downloadState.statusView).setPadding(0, PrefsHelper.dp(activity, 16), 0, PrefsHelper.dp(activity, 20));
        layout.addView((TextView) downloadState.statusView);

        MaterialButton cancelBtn = new MaterialButton(activity, null);
        cancelBtn.setText(Strings.translate("Annuler"));
        cancelBtn.setAllCaps(false);
        cancelBtn.setTextColor(Color.WHITE);
        cancelBtn.setBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.parseColor("#EF4444")));
        cancelBtn.setCornerRadius(PrefsHelper.dp(activity, 12));
        LinearLayout.LayoutParams cbp = new LinearLayout.LayoutParams(-1, PrefsHelper.dp(activity, 50));
        cancelBtn.setLayoutParams(cbp);
        cancelBtn.setOnClickListener(new ActionClickListener(downloadState, 20, doneCount));
        layout.addView(cancelBtn);

        ((Dialog) downloadState.dialog).setContentView(layout);
        // The window can be null. The transparent background lets the rounded card show, and the
        // width is 85% of the screen: 1080 px gives 918 px.
        if (((Dialog) downloadState.dialog).getWindow() != null) {
            ((Dialog) downloadState.dialog).getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ((Dialog) downloadState.dialog).getWindow().setLayout(
                    (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        ((Dialog) downloadState.dialog).show();

        // The task gets the filtered list, the shared state, the activity and a main-thread
        // handler.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new BackgroundTask(toDownload, downloadState, activity, mainHandler, 10));
        // shutdown only stops new submissions; the queued task still runs, and the thread ends
        // after it.
        executor.shutdown();
    }
}
