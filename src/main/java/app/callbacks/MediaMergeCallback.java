package app.callbacks;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import app.main.BugReporter;
import app.main.DownloadCallback;
import app.main.Strings;

import com.belvifen.mifistatut.StoryCreatorActivity;

import java.io.File;

/**
 * Outcome of a media merge, chosen by kind:
 *   20 - story creator: progress on its loading text; the generated video becomes the selected
 *        one, ready to export; an error hides the loading and tells the user.
 */
public final class MediaMergeCallback implements DownloadCallback {
    public final int kind;
    public final Activity activity;

    public MediaMergeCallback(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onHttpError(int progress, String message) {
        StoryCreatorActivity a = (StoryCreatorActivity) activity;
        a.runOnUiThread(() -> a.loadingText.setText(Strings.localize("Génération de la vidéo... ") + progress + "%"));
    }

    @Override
    public void onFileSaved(String path) {
        if (!new File(path).isFile()) return;
        StoryCreatorActivity a = (StoryCreatorActivity) activity;
        a.runOnUiThread(() -> {
            a.selectedPath = path;
            a.loadingLayout.setVisibility(View.GONE);
            Toast.makeText(a, Strings.localize("Vidéo prête : appuyez sur Exporter."), Toast.LENGTH_SHORT).show();
            // Looping preview of the generated story (UiTask's default branch).
            a.videoPreview.setVisibility(View.VISIBLE);
            new app.tasks.UiTask(a, 29, path).run();
        });
    }

    @Override
    public void onException(Exception e) {
        StoryCreatorActivity a = (StoryCreatorActivity) activity;
        BugReporter.report("story.generate", e);
        a.runOnUiThread(() -> {
            a.loadingLayout.setVisibility(View.GONE);
            Toast.makeText(a, Strings.localize("Impossible de créer la vidéo pour le moment. Réessayez."), Toast.LENGTH_SHORT).show();
        });
    }
}
