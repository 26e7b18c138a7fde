/*
 * Builds and shows the bottom sheet where the user confirms a bulk download of statuses, once the
 * image and video counts and sizes are known. When run, it first closes the dialog passed in. It
 * then either shows a toast, for the empty and nothing-new cases, or builds the sheet in code: two
 * type checkboxes, a live size summary, optional notices and a start button. The same checkboxes
 * are read by SelectionSummaryUpdater, which recomputes the total on each toggle, and by
 * DownloadStartClickListener, which reads them when the user confirms. It creates views, so it has
 * to run on the UI thread.
 */
package app.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import app.callbacks.DialogDismissListener;
import app.ui.SheetDialog;
import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public final class DownloadConfirmTask implements Runnable {
    public final Dialog dialog;
    /**
     * statuses is only checked for emptiness here.
     */
    public final List statuses;
    public final Activity activity;
    /**
     * When this list is empty, the toast reports that everything is already downloaded. Otherwise
     * it is the list handed to DownloadStartClickListener.
     */
    public final List alreadyDownloaded;
    /**
     * skippedCount is only displayed: in the all-done toast, and in the grey notice when it is
     * positive.
     */
    public final int skippedCount;
    public final int imageCount;
    public final long imageBytes;
    public final int videoCount;
    public final long videoBytes;
    /**
     * otherBytes is never shown as a size of its own. It goes to SelectionSummaryUpdater as the
     * value the selected total is compared against, and to the start listener.
     */
    public final long otherBytes;

    public DownloadConfirmTask(Dialog dialog, ArrayList statuses, Activity activity, ArrayList alreadyDownloaded, int skippedCount, int imageCount, long imageBytes, int videoCount, long videoBytes, long otherBytes) {
        this.dialog = dialog;
        this.statuses = statuses;
        this.activity = activity;
        this.alreadyDownloaded = alreadyDownloaded;
        this.skippedCount = skippedCount;
        this.imageCount = imageCount;
        this.imageBytes = imageBytes;
        this.videoCount = videoCount;
        this.videoBytes = videoBytes;
        this.otherBytes = otherBytes;
        
    }

    @Override
    public final void run() {
        // The dialog is dismissed before any branch, so it also closes when the method returns
        // early. A null or already hidden dialog is skipped.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        
        // An empty statuses list ends the run with a toast, and nothing else is built.
        if (statuses.isEmpty()) {
            Toast.makeText(activity, Strings.text("Aucun statut trouvé."), Toast.LENGTH_LONG).show();
            return;
        }
        
        // Statuses exist but none are pending, so every one was skipped: a toast with skippedCount
        // replaces the sheet.
        if (alreadyDownloaded.isEmpty()) {
            Toast.makeText(activity, Strings.text("✓ Tout est déjà téléchargé (") + skippedCount + Strings.text(" statut(s))"), Toast.LENGTH_LONG).show();
        } else {
            SheetDialog selectDialog = new SheetDialog(activity);
            
            LinearLayout selectContent = new LinearLayout(activity);
            selectContent.setOrientation(LinearLayout.VERTICAL);
            selectContent.setPadding(PrefsHelper.dp(activity, 24), PrefsHelper.dp(activity, 24), PrefsHelper.dp(activity, 24), PrefsHelper.dp(activity, 24));
            
            GradientDrawable selectBg = new GradientDrawable();
            selectBg.setColor(Color.parseColor("#1E293B"));
            // The eight radii are four corner pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so only the top two corners are rounded.
            selectBg.setCornerRadii(new float[]{PrefsHelper.dp(activity, 28), PrefsHelper.dp(activity, 28), PrefsHelper.dp(activity, 28), PrefsHelper.dp(activity, 28), 0, 0, 0, 0});
            selectContent.setBackground(selectBg);
            
            TextView selectTitle = new TextView(activity);
            selectTitle.setText(Strings.text("Tout Télécharger"));
            selectTitle.setTextSize(20);
            // Style 1 is Typeface.BOLD.
            selectTitle.setTypeface(null, 1);
            selectTitle.setTextColor(Color.parseColor("#14B8A6"));
            selectTitle.setPadding(0, 0, 0, PrefsHelper.dp(activity, 20));
            selectTitle.setGravity(Gravity.CENTER);
            selectContent.addView(selectTitle);
            
            ColorStateList checkTint = ColorStateList.valueOf(Color.parseColor("#14B8A6"));
            
            CheckBox imgCheck = new CheckBox(activity);
            imgCheck.setText(Strings.text(" Images (") + imageCount + ")  —  " + PrefsHelper.formatSize(imageBytes));
            imgCheck.setTextColor(Color.WHITE);
            imgCheck.setTextSize(16);
            imgCheck.setButtonTintList(checkTint);
            // A type with no files starts unchecked and disabled, so it can't be picked and adds
            // nothing to the total. For example, imageCount 0 gives a greyed, unchecked Images
            // box.
            imgCheck.setChecked(imageCount > 0);
            imgCheck.setEnabled(imageCount > 0);
            imgCheck.setPadding(PrefsHelper.dp(activity, 8), PrefsHelper.dp(activity, 8), 0, PrefsHelper.dp(activity, 8));
            
            CheckBox vidCheck = new CheckBox(activity);
            vidCheck.setText(Strings.text(" Vidéos (") + videoCount + ")  —  " + PrefsHelper.formatSize(videoBytes));
            vidCheck.setTextColor(Color.WHITE);
            vidCheck.setTextSize(16);
            vidCheck.setButtonTintList(checkTint);
            vidCheck.setChecked(videoCount > 0);
            vidCheck.setEnabled(videoCount > 0);
            vidCheck.setPadding(PrefsHelper.dp(activity, 8), PrefsHelper.dp(activity, 8), 0, PrefsHelper.dp(activity, 12));
            
            selectContent.addView(imgCheck);
            selectContent.addView(vidCheck);
            
            View sep = new View(activity);
            sep.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
            // -1 is MATCH_PARENT, giving a full-width line one dp high.
            sep.setLayoutParams(new LinearLayout.LayoutParams(-1, PrefsHelper.dp(activity, 1)));
            selectContent.addView(sep);
            
            TextView selectedSize = new TextView(activity);
            selectedSize.setTextColor(Color.WHITE);
            selectedSize.setTextSize(15);
            selectedSize.setTypeface(null, 1);
            selectedSize.setPadding(0, PrefsHelper.dp(activity, 12), 0, PrefsHelper.dp(activity, 4));
            
            TextView availSpace = new TextView(activity);
            availSpace.setTextSize(14);
            availSpace.setPadding(0, 0, 0, PrefsHelper.dp(activity, 16));
            
            // The same updater is called by both checkbox listeners on every toggle, and once
            // directly below. That direct call fills the two summary lines for the initial
            // checkbox state before the sheet is shown.
            SelectionSummaryUpdater updateSummary = new SelectionSummaryUpdater(imgCheck, imageBytes, vidCheck, videoBytes, selectedSize, otherBytes, availSpace);
            imgCheck.setOnCheckedChangeListener(new CheckedRunnableListener(updateSummary, 0));
            vidCheck.setOnCheckedChangeListener(new CheckedRunnableListener(updateSummary, 1));
            updateSummary.run();
            
            selectContent.addView(selectedSize);
            selectContent.addView(availSpace);
            
            // Users without an active subscription get a notice card. It shows the number of
            // downloads or shares left from AccountLimits or, when none remain, the formatted time
            // left in the pause.
            if (!AccessManager.isSubscriptionActive(activity)) {
                LinearLayout accountNoticeCard = new LinearLayout(activity);
                accountNoticeCard.setOrientation(LinearLayout.HORIZONTAL);
                accountNoticeCard.setGravity(Gravity.CENTER_VERTICAL);
                accountNoticeCard.setPadding(PrefsHelper.dp(activity, 14), PrefsHelper.dp(activity, 10), PrefsHelper.dp(activity, 14), PrefsHelper.dp(activity, 10));
                GradientDrawable accountCardBg = new GradientDrawable();
                accountCardBg.setColor(Color.parseColor("#1AF59E0B"));
                accountCardBg.setCornerRadius(PrefsHelper.dp(activity, 10));
                accountNoticeCard.setBackground(accountCardBg);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the card spans the width and
                // wraps its text.
                LinearLayout.LayoutParams accountCardParams = new LinearLayout.LayoutParams(-1, -2);
                accountCardParams.bottomMargin = PrefsHelper.dp(activity, 16);
                accountNoticeCard.setLayoutParams(accountCardParams);
                
                TextView accountNotice = new TextView(activity);
                int remainingCalls = AccountLimits.remainingDownloads(activity);
                // A remaining count of zero or less switches to the waiting message.
                if (remainingCalls > 0) {
                    accountNotice.setText("ℹ️ " + Strings.text("Compte gratuit : il vous reste ") + remainingCalls + Strings.text(" téléchargement(s) ou partage(s) avant la pause de 12 h."));
                } else {
                    accountNotice.setText("⏳ " + Strings.text("Limite du compte gratuit atteinte : patientez ") + AccountLimits.formatDuration(AccountLimits.pauseRemaining(activity)) + ".");
                }
                accountNotice.setTextSize(12);
                accountNotice.setTextColor(Color.parseColor("#F59E0B"));
                accountNoticeCard.addView(accountNotice);
                selectContent.addView(accountNoticeCard);
            }
            // The grey skipped notice appears only when at least one status was skipped.
            if (skippedCount > 0) {
                TextView skipPart = new TextView(activity);
                skipPart.setText("ℹ️ " + skippedCount + Strings.text(" statut(s) déjà téléchargé(s) ignoré(s)."));
                skipPart.setTextColor(Color.parseColor("#94A3B8"));
                skipPart.setTextSize(12);
                skipPart.setPadding(0, 0, 0, PrefsHelper.dp(activity, 12));
                selectContent.addView(skipPart);
            }
            
            // Passing a null AttributeSet builds the button with no XML attributes, so its whole
            // look is set in the lines below.
            MaterialButton confirmButton = new MaterialButton(activity, null);
            confirmButton.setText(Strings.text("Lancer le téléchargement"));
            confirmButton.setAllCaps(false);
            confirmButton.setTextColor(Color.parseColor("#111827"));
            confirmButton.setBackgroundTintList(checkTint);
            confirmButton.setCornerRadius(PrefsHelper.dp(activity, 16));
            confirmButton.setLayoutParams(new LinearLayout.LayoutParams(-1, PrefsHelper.dp(activity, 55)));
            // The listener receives the checkbox views rather than their current values, so it
            // sees whatever the user has toggled by click time. It also gets the sheet so it can
            // close it.
            confirmButton.setOnClickListener(new DownloadStartClickListener(imgCheck, vidCheck, activity, imageBytes, videoBytes, otherBytes, selectDialog, alreadyDownloaded));
            selectContent.addView(confirmButton);
            
            TextView cancelButton = new TextView(activity);
            cancelButton.setText(Strings.text("Annuler"));
            cancelButton.setTextSize(14);
            cancelButton.setTypeface(null, 1);
            cancelButton.setTextColor(Color.parseColor("#94A3B8"));
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setPadding(0, PrefsHelper.dp(activity, 12), 0, PrefsHelper.dp(activity, 4));
            cancelButton.setOnClickListener(new DialogDismissListener(selectDialog, 8));
            selectContent.addView(cancelButton);
            
            // Content is attached only after every child has been added, and the sheet is shown
            // last.
            selectDialog.setContentView(selectContent);
            selectDialog.show();
        }
    }
}
