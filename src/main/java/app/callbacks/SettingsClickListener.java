/*
 * A click listener for the settings screen whose mode picks the action. Mode 0 opens the complaint
 * dialog with the stored preferences, and any mode other than 0 or 1 opens the renew dialog. Mode
 * 1 builds a confirmation sheet for turning off the subscription on this device. That sheet is
 * assembled in code from the activity's view helpers: a title, a warning emoji, an explanation and
 * three bullet lines, then a confirm button and a cancel button. It is shown through
 * SettingsActivity.showSheet.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.Strings;
import app.ui.SheetDialog;

import com.belvifen.mifistatut.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final SharedPreferences prefs;
    private final int mode;

    public SettingsClickListener(SettingsActivity activity, SharedPreferences prefs, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.activity.showComplaintDialog(this.prefs);
                return;
            case 1:
                // A fresh dialog is created on each click, so every tap builds its views again
                // rather than reusing an earlier sheet.
                SheetDialog dialog = new SheetDialog(this.activity);
                LinearLayout content = this.activity.createSheetLayout();
                String str = Strings.localize("Désactiver la souscription");
                TextView title = this.activity.createText(18, this.activity.textPrimary, str);
                title.setTypeface(null, Typeface.BOLD);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitted to
                // the text.
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
                titleParams.topMargin = this.activity.dp(8);
                titleParams.bottomMargin = this.activity.dp(18);
                title.setLayoutParams(titleParams);
                content.addView(title);
                TextView warnEmoji = this.activity.createText(36, this.activity.textPrimary, "⚠️");
                // 17 is Gravity.CENTER, which centres the emoji within its full-width row.
                warnEmoji.setGravity(17);
                LinearLayout.LayoutParams emojiParams = new LinearLayout.LayoutParams(-1, -2);
                emojiParams.bottomMargin = this.activity.dp(16);
                warnEmoji.setLayoutParams(emojiParams);
                content.addView(warnEmoji);
                String str2 = Strings.localize("Ceci retirera l'accès Premium sur cet appareil.");
                content.addView(this.activity.createText(14, this.activity.textPrimary, str2));
                content.addView(this.activity.createSpacer(this.activity.dp(10)));
                // Each bullet line below gets the secondary text colour, size 13 and a bottom
                // margin of activity.dp(6).
                String[] lines = new String[]{Strings.localize("·  Votre code reste valide et réutilisable"), Strings.localize("·  Vous pouvez réactiver depuis Paramètres"), Strings.localize("·  L'emplacement de cet appareil sera libéré")};
                for (String t : lines) {
                    TextView lineText = this.activity.createText(13, this.activity.textSecondary, t);
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, -2);
                    lineParams.bottomMargin = this.activity.dp(6);
                    lineText.setLayoutParams(lineParams);
                    content.addView(lineText);
                }
                content.addView(this.activity.createSpacer(this.activity.dp(20)));
                str2 = Strings.localize("Désactiver sur cet appareil");
                // The confirm button uses the error colour with -1, white as an ARGB int, for its
                // text. Its SettingsDialogAction receives this dialog and the preferences along
                // with mode 1.
                content.addView(this.activity.createButton(str2, SettingsActivity.sErrorColor, -1, new SettingsDialogAction(this.activity, dialog, this.prefs, 1)));
                content.addView(this.activity.createSpacer(this.activity.dp(8)));
                // Cancel hands only the dialog to a DialogDismissRunnable with mode 10; no
                // preferences are passed.
                content.addView(this.activity.createButton(Strings.localize("Annuler, garder Premium"), Color.parseColor("#334155"), this.activity.textSecondary, new DialogDismissRunnable(dialog, 10)));
                // Shown last, once every view has been added to content.
                SettingsActivity.showSheet(dialog, content);
                return;
            default:
                this.activity.showRenewDialog();
                return;
        }
    }
}
