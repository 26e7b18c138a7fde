/*
 * Button handler for the voice recording preview sheet, working on a handler and a player slot
 * supplied by the caller. Both modes first clear everything pending on the handler and then
 * release the player in slot 0, so no queued progress update runs against a released player. Mode
 * 0 then closes the sheet and opens a second sheet of export formats, whose start button gets a
 * MultiClickListener together with the radio group. Other modes clear the activity's stored voice
 * paths before closing the sheet.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.status.ui.MultiClickListener;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.R;

public final class VoiceExportClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final Handler handler;
    public final int mode;
    public final MainActivity activity;
    /**
     * Held as a one-element array, so the player is read from slot 0 at click time instead of
     * being fixed at construction.
     */
    public final MediaPlayer[] players;

    public VoiceExportClickListener(MainActivity activity, Handler handler, MediaPlayer[] players, BottomSheetDialog dialog, int i) {
        this.mode = i;
        this.activity = activity;
        this.handler = handler;
        this.players = players;
        this.dialog = dialog;
    }

    // Stops the preview, then mode 0 opens the export formats sheet and other modes discard the recording
    @Override
    public final void onClick(View v) {
        Handler handler = this.handler;
        MainActivity activity = this.activity;
        MediaPlayer[] players = this.players;
        BottomSheetDialog dialog = this.dialog;
        switch (this.mode) {
            case 0:
                // Passing null removes every callback and message on this handler, not only the
                // progress task.
                handler.removeCallbacksAndMessages(null);
                try {
                    if (players[0] != null) players[0].release();
                } catch (Exception ignored) {
                }
                dialog.dismiss();
                BottomSheetDialog sheet = new BottomSheetDialog(activity);
                sheet.setContentView(R.layout.layout_bottom_sheet_voice_formats);
                RadioGroup rg = (RadioGroup) sheet.findViewById(R.id.rgVoiceFormats);
                // If the layout has no start button, the sheet still opens but without a start
                // action.
                if (sheet.findViewById(R.id.btnStartVoiceExport) != null) {
                    sheet.findViewById(R.id.btnStartVoiceExport).setOnClickListener(new MultiClickListener(activity, rg, sheet, 13));
                }
                sheet.show();
                return;
            default:
                handler.removeCallbacksAndMessages(null);
                try {
                    if (players[0] != null) players[0].release();
                } catch (Exception ignored) {
                }
                activity.clearVoicePaths();
                dialog.dismiss();
        }
    }
}
