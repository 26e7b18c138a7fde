/*
 * Drives a two-step edit of an existing report from the settings screen. A mode 0 instance, built
 * with the open sheet and the earlier text, closes the sheet and builds a centred dialog in code:
 * a title, a subtitle, a field preloaded with that text, and Cancel and Save buttons. The Save
 * button gets a mode 1 instance that checks the text and the network, closes the dialog, prefixes
 * a marker line and starts ComplaintOrExportTask on a background thread. Each constructor fixes
 * its mode, so the casts of target and payload in onClick always match.
 */
package app.callbacks;

import app.ui.SheetDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.AccessManager;
import app.main.Strings;
import app.status.ui.MultiClickListener;
import app.util.AppUtils;
import com.belvifen.mifistatut.SettingsActivity;

// Mode 0 opens the dialog for editing a complaint, mode 1 sends the edited text.
public final class SettingsDialogClickListener implements View.OnClickListener {
    /**
     * The meaning of target and payload depends on mode. Mode 0 holds the SheetDialog dialog and the
     * previous text. Mode 1 holds the EditText and the editing Dialog.
     */
    public final int mode;
    public final SettingsActivity activity;
    public final KeyEvent.Callback target;
    public final Object payload;
    /**
     * Id of the report being edited; it passes unchanged from the mode 0 instance to the mode 1
     * instance and on to the task.
     */
    public final long reportId;
    /**
     * Not read here; it is handed to the Cancel listener and to the background task.
     */
    public final SharedPreferences prefs;
    public SettingsDialogClickListener(SettingsActivity activity, SheetDialog dialog, long reportId, String prevText, SharedPreferences prefs) {
        this.mode = 0; this.activity = activity; this.target = dialog;
        this.reportId = reportId; this.payload = prevText; this.prefs = prefs;
    }
    /**
     * Used by the Save button that mode 0 builds, bound to that button's field and dialog.
     */
    public SettingsDialogClickListener(SettingsActivity activity, EditText input, Dialog md, long reportId, SharedPreferences prefs) {
        this.mode = 1; this.activity = activity; this.target = input;
        this.payload = md; this.reportId = reportId; this.prefs = prefs;
    }

    @Override public final void onClick(View v) {
        SettingsActivity a = activity;
        switch (mode) {
            case 0: {
                androidx.appcompat.app.AppCompatDialog dlg = (SheetDialog) target;
                long reportId = this.reportId;
                String prevText = (String) payload;
                SharedPreferences prefs = this.prefs;
                // The sheet closes before the new dialog is built, so only the editing dialog
                // remains on screen.
                dlg.dismiss();
                // 93% of the screen width: on a 1080-pixel display the dialog is (int)(1080 *
                // 0.93) = 1004 px wide.
                int fixedWidth = (int) (a.getResources().getDisplayMetrics().widthPixels * 0.93f);
                Dialog md = new Dialog(a);
                md.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window w = md.getWindow();
                // getWindow can return null; sizing is then skipped and the dialog keeps its
                // default layout.
                if ((w != null)) {
                    // A transparent window background lets the rounded GradientDrawable on box
                    // form the visible shape instead of the default dialog frame.
                    w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.width = fixedWidth; lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER; w.setAttributes(lp);
                }
                md.setCancelable(true);
                LinearLayout box = new LinearLayout(a);
                box.setOrientation(LinearLayout.VERTICAL);
                box.setPadding(a.dp(22), a.dp(24), a.dp(22), a.dp(22));
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(a.cardBackground); gd.setCornerRadius(a.dp(22));
                box.setBackground(gd);
                TextView t = new TextView(a);
                t.setText(Strings.translate("✏️ Modifier votre réclamation"));
                t.setTextSize(17f); t.setTypeface(null, Typeface.BOLD);
                t.setTextColor(a.textPrimary); t.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tp.bottomMargin = a.dp(14); t.setLayoutParams(tp); box.addView(t);
                TextView sub = new TextView(a);
                sub.setText(Strings.translate("Votre modification sera notifiée au support."));
                sub.setTextSize(13f); sub.setTextColor(a.textSecondary);
                LinearLayout.LayoutParams sp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sp2.bottomMargin = a.dp(16); sub.setLayoutParams(sp2); box.addView(sub);
                EditText not = new EditText(a);
                not.setText(prevText); not.setTextSize(14f); not.setTextColor(a.textPrimary);
                // The field grows from 4 to 9 lines, and text starts at the top-left instead of
                // being centred vertically.
                not.setMinLines(4); not.setMaxLines(9); not.setGravity(Gravity.TOP | Gravity.START);
                not.setBackgroundTintList(ColorStateList.valueOf(SettingsActivity.accentColor));
                // LengthFilter caps the text at 600 characters while editing.
                not.setFilters(new InputFilter[]{new InputFilter.LengthFilter(600)});
                GradientDrawable ibg = new GradientDrawable();
                ibg.setColor(a.pageBackground); ibg.setCornerRadius(a.dp(12));
                ibg.setStroke(a.dp(1), a.borderColor); not.setBackground(ibg);
                not.setPadding(a.dp(16), a.dp(14), a.dp(16), a.dp(14));
                LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ip.bottomMargin = a.dp(20); not.setLayoutParams(ip);
                // Puts the cursor at the end of the preloaded text, so typing appends to it.
                not.setSelection(not.getText().length()); box.addView(not);
                LinearLayout br = new LinearLayout(a);
                br.setOrientation(LinearLayout.HORIZONTAL);
                View bc = a.createButton(Color.parseColor("#334155"), a.textSecondary, a.dp(14), Strings.translate("Annuler"));
                // Zero widths with weights 1 and 1.4 split the row: after the 10 dp margin, Save
                // takes 1.4/2.4, about 58%, and Cancel the rest.
                LinearLayout.LayoutParams bcp = new LinearLayout.LayoutParams(0, a.dp(48), 1f); bcp.rightMargin = a.dp(10);
                bc.setLayoutParams(bcp);
                bc.setOnClickListener(new MultiClickListener(a, md, prefs, 17));
                br.addView(bc);
                View bs = a.createButton(SettingsActivity.accentColor, Color.parseColor("#0F172A"), a.dp(14), Strings.translate("Enregistrer"));
                LinearLayout.LayoutParams bsp = new LinearLayout.LayoutParams(0, a.dp(48), 1.4f);
                bs.setLayoutParams(bsp);
                // Save reads the field only when clicked, so it sends whatever the user has typed
                // by then.
                bs.setOnClickListener(new SettingsDialogClickListener(a, not, md, reportId, prefs));
                br.addView(bs); box.addView(br);
                md.setContentView(box);
                // Alpha is 0 before show so the first frame is blank, then the content fades in
                // over 200 ms.
                box.setAlpha(0f); md.show();
                box.animate().alpha(1f).setDuration(200).start();
                break;
            }
            case 1: {
        EditText not = (EditText) target; Dialog md = (Dialog) payload;
        long reportId = this.reportId; SharedPreferences prefs = this.prefs;
        String upd = not.getText().toString().trim();
        // A trimmed length under 10 is refused and the dialog stays open, for example "  ok thanks
        // " trims to 9 characters.
        if ((upd.length() < 10)) { a.showToast("Message trop court."); break; }
        // From here on the dialog is closed, so a missing connection ends the flow with only a
        // toast.
        md.dismiss();
        if (!app.utils.AppUtils.isNetworkAvailable(a)) { a.showToast(Strings.translate("Connexion requise.")); break; }
        String anon = AccessManager.getOrCreateAnonId(a);
        // The translated marker line and a blank line come before the user's text in the sent
        // message.
        String updatedMsg = Strings.translate("[Mise à jour par l'utilisateur]\n\n") + upd;
        final long rid = reportId; final String aid = anon; final String umsg = updatedMsg; final SharedPreferences fprefs = prefs;
        // The send runs off the UI thread. The task gets the activity, anon id, message, report id
        // and prefs.
        new Thread(new ComplaintOrExportTask(a, aid, umsg, rid, fprefs)).start();
                break;
            }
        }
    }
}
