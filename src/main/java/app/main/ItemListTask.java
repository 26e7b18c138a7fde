package app.main;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.DialogDismissListener;
import app.callbacks.SettingsToggleListener;

import androidx.appcompat.app.AppCompatActivity;

import app.player.ui.CleanClick;

import app.status.ui.ActionClickListener;

import app.ui.SheetDialog;

import app.listeners.ListenerAdapter;

import app.prefs.PrefsHelper;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a SheetDialog with a checkable row for each MediaEntry, then adds a select-all box, a
 * clean button and a cancel button. Kind 0 comes from the first constructor: it loops over the
 * entries, then hands a kind 1 copy to the activity's UI thread. Kind 1, from the second
 * constructor, builds the views. Rows go into listLayout and the controls into container. The same
 * items list is handed to every row listener, the select-all listener and the clean button, so
 * they all see one shared set of entries.
 */
public final class ItemListTask implements Runnable {
    public final int kind;
    public final List<MediaEntry> items;
    public final Activity activity;
    public final LinearLayout listLayout;
    public final LinearLayout container;
    public final SheetDialog dialog;

    /**
     * Always makes kind 0. The activity comes before listLayout here, the reverse of the kind 1
     * constructor.
     */
    public ItemListTask(
            ArrayList<MediaEntry> items, AppCompatActivity baseActivity,
            LinearLayout listLayout, LinearLayout container, SheetDialog dialog) {
        this.kind = 0;
        this.items = items;
        this.activity = baseActivity;
        this.listLayout = listLayout;
        this.container = container;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                Activity activity = this.activity;
                LinearLayout listLayout = this.listLayout;
                LinearLayout container = this.container;
                SheetDialog dialog = this.dialog;

                for (MediaEntry item : this.items) {
                    try {
                        item.lastUpdated = item.lastUpdated;
                    } catch (Exception e) {
                        item.lastUpdated = 0L;
                    }
                }

                // runOnUiThread runs at once if already on the UI thread and otherwise posts. View
                // building must happen on that thread, so this hop is what lets kind 0 be started
                // from another thread.
                activity.runOnUiThread(new ItemListTask(this.items, listLayout, activity, container, dialog));
                break;
            }
            default: {
                SheetDialog dialog = this.dialog;

                for (final MediaEntry entry : this.items) {
                    LinearLayout row = new LinearLayout(this.activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setPadding(PrefsHelper.dp(activity, 12), PrefsHelper.dp(activity, 14), PrefsHelper.dp(activity, 12), PrefsHelper.dp(activity, 14));
                    row.setGravity(Gravity.CENTER_VERTICAL);

                    GradientDrawable rowBg = new GradientDrawable();
                    rowBg.setColor(Color.parseColor("#0F172A"));
                    rowBg.setCornerRadius(PrefsHelper.dp(activity, 12));
                    row.setBackground(rowBg);

                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the full
                    // width and wraps its height, with an 8 dp gap below it.
                    LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
                    rowLp.bottomMargin = PrefsHelper.dp(activity, 8);
                    row.setLayoutParams(rowLp);

                    TextView emoji = new TextView(this.activity);
                    // The first column shows displayName, centered at text size 22 in a fixed 40
                    // by 40 cell.
                    emoji.setText(entry.displayName);
                    emoji.setTextSize(22f);
                    emoji.setGravity(Gravity.CENTER);
                    emoji.setLayoutParams(new LinearLayout.LayoutParams(PrefsHelper.dp(activity, 40), PrefsHelper.dp(activity, 40)));
                    row.addView(emoji);

                    LinearLayout textCol = new LinearLayout(this.activity);
                    textCol.setOrientation(LinearLayout.VERTICAL);
                    textCol.setPadding(PrefsHelper.dp(activity, 10), 0, 0, 0);
                    // Width 0 with weight 1.0 gives the text column all the width left after the
                    // fixed cell and the checkbox, which keeps the checkbox at the row's end.
                    textCol.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));

                    TextView tvSrc = new TextView(this.activity);
                    tvSrc.setText(entry.sourcePath);
                    tvSrc.setTextSize(14f);
                    tvSrc.setTypeface(null, Typeface.BOLD);
                    tvSrc.setTextColor(Color.parseColor("#F8FAFC"));
                    textCol.addView(tvSrc);

                    // A date suffix is added only for a positive timestamp. Example: lastUpdated 0
                    // shows only targetPath, while a positive value shows targetPath, then "  ·
                    // ", then the formatted date.
                    String dateStr = entry.lastUpdated > 0 ? "  ·  " + ViewUtils.formatDate(entry.lastUpdated) : "";
                    TextView tvTgt = new TextView(this.activity);
                    tvTgt.setText(entry.targetPath + dateStr);
                    tvTgt.setTextSize(11f);
                    tvTgt.setTextColor(Color.parseColor("#94A3B8"));
                    LinearLayout.LayoutParams tgtLp = new LinearLayout.LayoutParams(-2, -2);
                    tgtLp.topMargin = PrefsHelper.dp(activity, 2);
                    tvTgt.setLayoutParams(tgtLp);
                    textCol.addView(tvTgt);

                    row.addView(textCol);

                    CheckBox cb = new CheckBox(this.activity);
                    // The box starts from entry.enabled. Its change handler is ListenerAdapter
                    // kind 2, bound to this entry.
                    cb.setChecked(entry.enabled);
                    cb.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#14B8A6")));
                    cb.setOnCheckedChangeListener(new ListenerAdapter(2, entry));
                    row.addView(cb);

                    row.setClickable(true);
                    row.setFocusable(true);
                    // A tap anywhere on the row goes to ActionClickListener kind 19, which is
                    // given both this row's checkbox and its entry.
                    row.setOnClickListener(new ActionClickListener(cb, 19, entry));
                    // The rows are added in list order. The controls below are added to container
                    // only once, after the loop ends.
                    listLayout.addView(row);
                }

                // Case "Tout sélectionner"
                CheckBox cbAll = new CheckBox(this.activity);
                cbAll.setText(Strings.translate("  Tout sélectionner"));
                // The select-all box starts checked whatever the entries' enabled values are. Its
                // listener gets listLayout and the same items, so it acts on the rows built above.
                cbAll.setChecked(true);
                cbAll.setTextColor(Color.parseColor("#94A3B8"));
                cbAll.setTextSize(13f);
                cbAll.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#14B8A6")));
                cbAll.setOnCheckedChangeListener(new SettingsToggleListener(this.listLayout, this.items, 2));
                LinearLayout.LayoutParams cbLp = new LinearLayout.LayoutParams(-1, -2);
                cbLp.bottomMargin = PrefsHelper.dp(activity, 12);
                cbAll.setLayoutParams(cbLp);
                this.container.addView(cbAll);

                // Bouton Nettoyer
                TextView btnClean = new TextView(this.activity);
                btnClean.setText(Strings.translate("\ud83d\uddd1\ufe0f  Nettoyer maintenant"));
                btnClean.setGravity(Gravity.CENTER);
                btnClean.setTextSize(14f);
                btnClean.setTypeface(null, Typeface.BOLD);
                btnClean.setTextColor(Color.parseColor("#0F172A"));
                btnClean.setPadding(0, PrefsHelper.dp(activity, 16), 0, PrefsHelper.dp(activity, 16));
                GradientDrawable cleanBg = new GradientDrawable();
                cleanBg.setColor(Color.parseColor("#EF4444"));
                cleanBg.setCornerRadius(PrefsHelper.dp(activity, 12));
                btnClean.setBackground(cleanBg);
                btnClean.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                btnClean.setClickable(true);
                btnClean.setFocusable(true);
                // CleanClick kind 5 receives the shared items, the activity, this button and the
                // dialog.
                btnClean.setOnClickListener(new CleanClick(this.items, activity, btnClean, dialog, 5));
                this.container.addView(btnClean);

                // Bouton Annuler
                TextView btnCancel = new TextView(this.activity);
                btnCancel.setText(Strings.translate("Annuler"));
                btnCancel.setGravity(Gravity.CENTER);
                btnCancel.setTextSize(14f);
                btnCancel.setTypeface(null, Typeface.BOLD);
                btnCancel.setTextColor(Color.parseColor("#94A3B8"));
                btnCancel.setPadding(0, PrefsHelper.dp(activity, 14), 0, PrefsHelper.dp(activity, 14));
                GradientDrawable cancelBg = new GradientDrawable();
                cancelBg.setColor(Color.parseColor("#334155"));
                cancelBg.setCornerRadius(PrefsHelper.dp(activity, 12));
                btnCancel.setBackground(cancelBg);
                LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(-1, -2);
                cancelLp.topMargin = PrefsHelper.dp(activity, 8);
                btnCancel.setLayoutParams(cancelLp);
                btnCancel.setClickable(true);
                btnCancel.setFocusable(true);
                // Cancel's handler is DialogDismissListener kind 7, bound to the sheet.
                btnCancel.setOnClickListener(new DialogDismissListener(dialog, 7));
                this.container.addView(btnCancel);
            }
        }
    }

    /**
     * Always makes kind 1. It is the constructor kind 0 uses for its UI-thread hand-off.
     */
    public ItemListTask(
            List<MediaEntry> items, LinearLayout listLayout,
            Activity activity, LinearLayout container, SheetDialog dialog) {
        this.kind = 1;
        this.items = items;
        this.listLayout = listLayout;
        this.activity = activity;
        this.container = container;
        this.dialog = dialog;
    }
}
