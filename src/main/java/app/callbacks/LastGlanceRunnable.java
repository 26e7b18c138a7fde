/*
 * Runs after a status scan to decide how to handle statuses about to expire. When all four flags
 * are true, it posts a notification and opens a sheet, but only if no earlier run has already
 * claimed the warning and no sheet is on screen. When only showDialog is true, it runs the pending
 * purge straight away without asking the user. It uses MainActivity's static isReloadRequested and
 * activeSheet as shared state, so repeated runs do not stack warnings. At the end it redraws the
 * image and video tabs, unless the pager adapter does not exist yet.
 */
package app.callbacks;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.FileFilters;
import app.main.Strings;
import app.media.ImagesFragment;
import app.media.VideosFragment;
import androidx.core.app.NotificationCompat;
import app.status.ui.DismissAction;
import app.theme.ThemeColors;
import app.ui.SheetDialog;
import com.google.android.material.button.MaterialButton;
import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.R;
import notifications.ChannelHelper;

/**
 * Affiche la dialogue "Dernier coup d'oeil" (avec une notification) qui avertit
 * l'utilisateur que des statuts ont expiré.
 * L'utilisateur peut choisir d'y jeter un dernier coup d'œil ou de les laisser s'effacer.
 */
public final class LastGlanceRunnable implements Runnable {
    /**
     * Every flag is fixed at construction, so run acts on the state as it was when the task was
     * created, not on the state when it executes.
     */
    private final MainActivity activity;
    private final boolean showDialog;
    private final boolean visible;
    private final boolean hasPending;
    private final boolean premium;

    public LastGlanceRunnable(MainActivity activity, boolean showDialog, boolean visible, boolean hasPending, boolean premium) {
        this.activity = activity; this.showDialog = showDialog;
        this.visible = visible; this.hasPending = hasPending; this.premium = premium;
    }

    /**
     * Shows the sheet and notification only when all four flags are true. The tabs are redrawn on
     * every path.
     */
    @Override public void run() {
        // A run without showDialog clears the guard, so a later run with all flags true can show
        // the warning again.
        if (!showDialog) MainActivity.isReloadRequested = false;
        if (visible && hasPending && premium && showDialog) {
            // The guard is set just below, before anything is built, and stays set until a run
            // without showDialog clears it, so at most one warning appears per cycle.
            if (!MainActivity.isReloadRequested) {
                Dialog current = MainActivity.activeSheet;
                // The warning never replaces a sheet that is already visible; that run skips the
                // notification and the sheet entirely.
                if (current == null || !current.isShowing()) {
                    MainActivity.isReloadRequested = true;
                    Log.d("BLEM", "MainActivity - Affichage de showLastGlanceDialog");
                    // The string "notification" is the value of Context.NOTIFICATION_SERVICE.
                    NotificationManager nm = (NotificationManager) activity.getSystemService("notification");
                    Intent i = new Intent(activity, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every warning reuse one
                    // PendingIntent. FLAG_IMMUTABLE is required on Android 12 and later.
                    PendingIntent pi = PendingIntent.getActivity(activity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "MIFI_CHANNEL");
                    builder.setSmallIcon(android.R.drawable.stat_sys_warning);
                    builder.setContentTitle(Strings.localize("Dernier coup d'œil 👀"));
                    builder.setContentText(Strings.localize("Certains statuts (images/vidéos) vont expirer. Sauvegardez-les vite !"));
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder.setAutoCancel(true);
                    builder.setContentIntent(pi);
                    // The channel helper is called before notify because, on Android 8 and later,
                    // a notification posted to a channel that does not exist is not shown.
                    ChannelHelper.ensureMergeChannel(nm);
                    // The fixed id means each new warning replaces the previous notification
                    // instead of adding a second one.
                    if (nm != null) nm.notify(2026, builder.build());

                    // Because of the check above, any sheet stored here is not showing. It is
                    // dismissed, with failures ignored, and cleared before the new sheet takes its
                    // place.
                    if (MainActivity.activeSheet != null) {
                        try { MainActivity.activeSheet.dismiss(); } catch(Exception ignored) {}
                        MainActivity.activeSheet = null;
                    }
                    SheetDialog sheet = new SheetDialog(activity);
                    MainActivity.activeSheet = sheet;
                    sheet.setOnDismissListener(new DismissAction(4, sheet));

                    LinearLayout rootSheet = new LinearLayout(activity);
                    rootSheet.setOrientation(LinearLayout.VERTICAL);
                    rootSheet.setPadding(activity.dpToPx(20), activity.dpToPx(24), activity.dpToPx(20), activity.dpToPx(24));
                    GradientDrawable gdSheet = new GradientDrawable();
                    gdSheet.setColor(ThemeColors.getColor(activity, R.color.bg_card));
                    // The radii come as x and y pairs for the top-left, top-right, bottom-right
                    // and bottom-left corners, so only the top two corners are rounded, at 32 dp.
                    gdSheet.setCornerRadii(new float[]{activity.dpToPx(32), activity.dpToPx(32), activity.dpToPx(32), activity.dpToPx(32), 0, 0, 0, 0});
                    rootSheet.setBackground(gdSheet);

                    TextView tv1 = new TextView(activity);
                    tv1.setText(Strings.localize("Dernier coup d'œil 👀"));
                    tv1.setTextSize(18);
                    tv1.setTypeface(null, Typeface.BOLD);
                    tv1.setTextColor(ThemeColors.getColor(activity, R.color.brand_teal));
                    tv1.setPadding(0, 0, 0, activity.dpToPx(12));
                    rootSheet.addView(tv1);

                    TextView tv2 = new TextView(activity);
                    tv2.setText(Strings.localize("Certains statuts ont atteint leur date d'expiration. Voulez-vous y jeter un dernier coup d'œil avant qu'ils ne soient supprimés ?"));
                    tv2.setTextSize(15);
                    tv2.setTextColor(ThemeColors.getColor(activity, R.color.text_main));
                    tv2.setPadding(0, 0, 0, activity.dpToPx(24));
                    rootSheet.addView(tv2);

                    MaterialButton btn1 = new MaterialButton(activity, null);
                    btn1.setText(Strings.localize("Jeter un coup d'œil"));
                    btn1.setAllCaps(false);
                    btn1.setTextColor(Color.parseColor("#111827"));
                    btn1.setBackgroundTintList(ColorStateList.valueOf(ThemeColors.getColor(activity, R.color.brand_teal)));
                    btn1.setCornerRadius(activity.dpToPx(16));
                    btn1.setTypeface(null, Typeface.BOLD);
                    LinearLayout.LayoutParams btn1Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dpToPx(60));
                    btn1Lp.bottomMargin = activity.dpToPx(8);
                    btn1.setLayoutParams(btn1Lp);
                    // The first button dismisses the sheet with code 1, while the second uses
                    // MenuActionListener with code 16 and also receives the activity.
                    btn1.setOnClickListener(new DialogDismissListener(sheet, 1));
                    rootSheet.addView(btn1);

                    MaterialButton btn2 = new MaterialButton(activity, null);
                    btn2.setText(Strings.localize("Laisser s'effacer"));
                    btn2.setAllCaps(false);
                    btn2.setTextColor(ThemeColors.getColor(activity, R.color.text_muted));
                    btn2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#334155")));
                    btn2.setCornerRadius(activity.dpToPx(16));
                    btn2.setTypeface(null, Typeface.BOLD);
                    btn2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dpToPx(60)));
                    btn2.setOnClickListener(new MenuActionListener(activity, sheet, 16));
                    rootSheet.addView(btn2);

                    sheet.setContentView(rootSheet);
                    sheet.show();
                }
            }
        }
        else if (showDialog) {
            // This branch runs when showDialog is true but visible, hasPending or premium is
            // false, so the purge goes ahead without asking the user.
            FileFilters.runPendingPurge(activity);
        }
        // The tabs are redrawn, not reloaded: a reload scans again, and each scan runs this check.
        if (activity.pagerAdapter == null) return;
        // Only image and video pages that already have an adapter are notified; every other page
        // is left as it is.
        for (Object page : activity.pagerAdapter.fragments) {
            if (page instanceof ImagesFragment && ((ImagesFragment) page).adapter != null) ((ImagesFragment) page).adapter.notifyDataSetChanged();
            else if (page instanceof VideosFragment && ((VideosFragment) page).adapter != null) ((VideosFragment) page).adapter.notifyDataSetChanged();
        }
    }
}
