/*
 * Handles two activity results for the studio fragment. The notification permission answer only
 * triggers a warning when refused. A media picker result is turned into a list of URI strings, and
 * a processing run starts on the fragment's executor unless one is already running.
 */
package app.media;

import android.content.Context;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.ArrayList;
import java.util.List;

import app.main.Strings;
import app.main.VideoUtils;
import app.util.ToastHelper;

/**
 * Résultats : permission de notifications (mode 0) ou sélection de médias à traiter.
 */
public final class ResultHandler implements ActivityResultCallback {
    public final int mode;
    public final StudioFragment owner;

    public ResultHandler(StudioFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object result) {
        if (this.mode == 0) {
            // The result is unboxed, so mode 0 expects a non-null Boolean.
            Boolean boolResult = (Boolean) result;
            StudioFragment f = this.owner;
            if (!boolResult) {
                ToastHelper.show("\u26a0\ufe0f Notifications désactivées. Vous ne serez pas alerté à l'expiration.", f.requireContext(), 1);
            }
        } else {
            StudioFragment f = this.owner;
            ActivityResult activityResult = (ActivityResult) result;
            // Stops unless the result code is -1, the value of Activity.RESULT_OK, and there is data.
            if (activityResult.getResultCode() != -1 || activityResult.getData() == null) return;

            List<String> selectedUris = new ArrayList<>();

            // A multi-selection arrives as ClipData with one URI per item, while a single pick
            // comes through getData. ClipData wins when both are present.
            if (activityResult.getData().getClipData() != null) {
                int count = activityResult.getData().getClipData().getItemCount();
                for (int i = 0; i < count; i++) {
                    selectedUris.add(activityResult.getData().getClipData().getItemAt(i).getUri().toString());
                }
            } else if (activityResult.getData().getData() != null) {
                selectedUris.add(activityResult.getData().getData().toString());
            }

            // Nothing starts if no URI was collected or the fragment is not added.
            if (selectedUris.isEmpty() || !f.isAdded()) return;

            Context appCtx = f.requireContext().getApplicationContext();
            // The busy check runs before any state is reset, so a second pick leaves the running
            // job's flags and progress untouched.
            if (f.processing) {
                ToastHelper.show("Un traitement est déjà en cours : patientez ou annulez-le.", appCtx, 0);
                return;
            }

            // Flags are reset on both the fragment and VideoUtils, since a previous cancel leaves
            // them true. The dialog is shown before StepTask is queued.
            f.appContext        = appCtx;
            f.cancelled         = false;
            VideoUtils.cancelled = false;
            f.skippedMessages.clear();
            f.processing        = true;
            f.progressPercent   = 0;
            f.showProcessingDialog(Strings.localize("Préparation des médias..."));
            f.executor.execute(new app.tasks.StepTask(f, selectedUris, appCtx, 22));
        }
    }
}
