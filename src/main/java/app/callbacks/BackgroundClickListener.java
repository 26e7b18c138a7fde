package app.callbacks;

import android.content.DialogInterface;
import android.widget.Toast;

import app.main.Strings;

import com.belvifen.mifistatut.VideoMergeActivity;

/**
 * Kind 2: "Continuer en arrière-plan" on the merge screen's progress dialog closes the dialog; the
 * merge goes on and tells its end with a toast.
 */
public final class BackgroundClickListener implements DialogInterface.OnClickListener {
    public final VideoMergeActivity activity;
    public final int kind;

    public BackgroundClickListener(VideoMergeActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Toast.makeText(activity, Strings.localize("La création continue en arrière-plan."), Toast.LENGTH_SHORT).show();
    }
}
