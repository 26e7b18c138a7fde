/*
 * Handles the merge screen's buttons. The two pick modes open the system document picker for one
 * video each, and the result comes back with request code 101 or 102, which tells the two slots
 * apart. The merge mode builds an output path from the quality choice and shows a progress dialog.
 * It then passes the selections to VideoJoiner.startMerge, with a DownloadDialogState that wraps
 * the bar, label and dialog.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.main.Strings;
import app.main.VideoJoiner;
import app.progress.DownloadDialogState;

import com.belvifen.mifistatut.VideoMergeActivity;

import java.io.File;

// Merge screen clicks: pick the first video (mode 0), the second video (mode 1), or start the merge.
public final class VideoMergeClickListener implements View.OnClickListener {
    public final int mode;
    public final VideoMergeActivity activity;

    public VideoMergeClickListener(VideoMergeActivity videoMergeActivity, int i) {
        this.mode = i;
        this.activity = videoMergeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        VideoMergeActivity videoMergeActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = VideoMergeActivity.DEFAULT_POSITION;
                videoMergeActivity.getClass();
                // OPEN_DOCUMENT with the OPENABLE category limits the picker to documents that can
                // be opened as streams, and the type filter shows only videos.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("video/*");
                // Request code 101 marks the first slot; the second button uses 102.
                videoMergeActivity.startActivityForResult(intent, 101);
                break;
            case 1:
                int i3 = VideoMergeActivity.DEFAULT_POSITION;
                videoMergeActivity.getClass();
                Intent intent2 = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent2.addCategory("android.intent.category.OPENABLE");
                intent2.setType("video/*");
                videoMergeActivity.startActivityForResult(intent2, 102);
                break;
            default:
                // Only the first video is required; videoBPath may still be null and is passed on
                // as is.
                if (videoMergeActivity.videoAPath == null) {
                    Toast.makeText(videoMergeActivity, Strings.localize("Veuillez sélectionner au moins la première vidéo (1️⃣)"), 1).show();
                    break;
                } else {
                    // The output goes to app-specific external storage, and the folder is created
                    // on first use.
                    File file = new File(videoMergeActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "MifiStatut_Export");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    int checkedRadioButtonId = videoMergeActivity.qualityGroup.getCheckedRadioButtonId();
                    // getCheckedRadioButtonId returns a view id, or -1 when nothing is checked. Id
                    // 3 gives an audio-only .m4a, and anything else, -1 included, gives .mp4; for
                    // example, id 3 at time t gives mifistatut_final_t.m4a.
                    String absolutePath = new File(file, "mifistatut_final_" + System.currentTimeMillis() + ((checkedRadioButtonId == 3 ? 1 : 0) != 0 ? ".m4a" : ".mp4")).getAbsolutePath();
                    // The transition and quality ids go to startMerge unchanged, and startMerge
                    // interprets them.
                    int checkedRadioButtonId2 = videoMergeActivity.transitionGroup.getCheckedRadioButtonId();
                    boolean isChecked = videoMergeActivity.logoCheckBox.isChecked();
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(videoMergeActivity);
                    dialogBuilder.setTitle(Strings.localize("Création en cours... ⏳"));
                    LinearLayout linearLayout = new LinearLayout(videoMergeActivity);
                    linearLayout.setOrientation(1);
                    // 20 dp of padding on every side, converted to pixels for the screen's
                    // density.
                    linearLayout.setPadding(videoMergeActivity.dpToPx(20), videoMergeActivity.dpToPx(20), videoMergeActivity.dpToPx(20), videoMergeActivity.dpToPx(20));
                    ProgressBar progressBar = new ProgressBar(videoMergeActivity, null, android.R.attr.progressBarStyleHorizontal);
                    // With a maximum of 100, progress values are read as percentages.
                    progressBar.setMax(100);
                    linearLayout.addView(progressBar);
                    TextView textView = new TextView(videoMergeActivity);
                    textView.setText(Strings.localize("Initialisation..."));
                    textView.setPadding(0, videoMergeActivity.dpToPx(10), 0, 0);
                    linearLayout.addView(textView);
                    dialogBuilder.setView(linearLayout);
                    // Back presses and outside taps leave the dialog open; the positive button,
                    // handled by BackgroundClickListener mode 2, is how the user leaves it.
                    dialogBuilder.setCancelable(false);
                    String buttonText = Strings.localize("Continuer en arrière-plan");
                    BackgroundClickListener backgroundClickListener = new BackgroundClickListener(videoMergeActivity, 2);
                    dialogBuilder.setPositiveButton(buttonText, backgroundClickListener);
                    AlertDialog create = dialogBuilder.create();
                    create.show();
                    new File(videoMergeActivity.getCacheDir(), "merged_temp.mp4").getAbsolutePath();
                    // The bar, label and dialog are wrapped in DownloadDialogState so the merge
                    // can report its progress into them while writing to the path built above.
                    VideoJoiner.startMerge(videoMergeActivity, videoMergeActivity.videoAPath, videoMergeActivity.videoBPath, checkedRadioButtonId2, checkedRadioButtonId, isChecked, absolutePath, new DownloadDialogState(videoMergeActivity, progressBar, textView, create));
                    break;
                }
        }
    }
}
