/*
 * Runs one of three actions when a dialog button is pressed, picked by the mode fixed at
 * construction. The index of the pressed button is not read.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.belvifen.mifistatut.OffreActivity;
import com.belvifen.mifistatut.PaymentActivity;
import com.belvifen.mifistatut.VideoMergeActivity;

import app.main.Strings;

/**
 * Dialog button listener, chosen by mode:
 *   0     - cancels the payment,
 *   1     - opens the offers screen,
 *   other - tells that the merge goes on in the background.
 */
public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {

    /**
     * The host activity's runtime class must match the mode. Mode 0 casts it to PaymentActivity
     * and the default mode to VideoMergeActivity, and either cast throws ClassCastException on any
     * other activity.
     */
    public final Activity hostRef;
    public final int      mode;

    public DialogClickListener(Activity a, int m) {
        hostRef = a;
        mode = m;
    }

    @Override
    public final void onClick(android.content.DialogInterface d, int w) {
        switch (mode) {
            case 0:
                PaymentActivity pa = (PaymentActivity) hostRef;
                pa.cancelPayment();
                break;
            case 1:
                Activity a = hostRef;
                // Mode 1 needs only a plain Activity, as the context for the new screen's Intent.
                a.startActivity(new Intent(a, OffreActivity.class));
                break;
            default:
                VideoMergeActivity vma = (VideoMergeActivity) hostRef;
                Toast.makeText(vma, Strings.localize("Le traitement continue en arrière-plan. Vous serez notifié à la fin."), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
