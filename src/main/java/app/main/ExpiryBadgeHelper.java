/*
 * Computes how long a saved status has left before expiry and shows it as badges on a list item.
 * getBackupTimestamp picks a reference time from three sources in a fixed order. isExpired and
 * getRemainingMillis build on that time, and updateExpiryBadge turns the remaining time into a
 * coloured label. wrapWithBadges builds the container with both badge views, tagged "expiry_badge"
 * and "new_badge". updateNewBadge finds its badge by that tag, so it only works on views wrapped
 * first.
 */
package app.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.belvifen.mifistatut.Models.Status;

import java.io.File;

public abstract class ExpiryBadgeHelper {

    public static final int colorTeal = 0xE614B8A6;  // > 48h restantes
    public static final int colorBlue = 0xEE2563EB;  // Badge "NOUVEAU"
    public static final int colorAmber = 0xE6F59E0B;  // <= 48h restantes
    public static final int colorRed = 0xE6EF4444;  // délai dépassé
    public static final int colorPurple = 0xE67C3AED;  // supprimé par l'utilisateur

    // ── Badge "NOUVEAU" ───────────────────────────────────────────────────
    /**
     * @param view       Vue contenant le badge "new_badge", ou null.
     * @param appCtx     Contexte pour lire les préférences, ou null.
     */
    public static void updateNewBadge(android.view.View view,
                                      android.content.Context appCtx,
                                      String fileName) {
        // A null view, or a view without a "new_badge" child, is left unchanged.
        if (view == null) return;
        android.view.View badge = view.findViewWithTag("new_badge");
        if (badge == null) return;

        // Without a file name there is no key to look up, so the badge is hidden.
        if (fileName == null || fileName.isEmpty()) {
            badge.setVisibility(android.view.View.GONE);
            return;
        }
        // Without a context the viewed flag can't be read, so the badge is shown.
        if (appCtx == null) {
            badge.setVisibility(android.view.View.VISIBLE);
            return;
        }
        android.content.SharedPreferences prefs = appCtx
                .getApplicationContext()
                .getSharedPreferences("wa_viewed_tracker",
                        Context.MODE_PRIVATE);

        // The flag is keyed by file name in "wa_viewed_tracker". A missing key counts as not
        // viewed, so the badge shows.
        boolean viewed = prefs.getBoolean(fileName, false);
        badge.setVisibility(viewed ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    /**
     * Retourne le timestamp de RÉFÉRENCE pour le décompte 24h :
     *   1. SharedPrefs wa_backup_prefs
     *   2. Date de modification du fichier source (DocumentFile ou File)
     *   3. Fallback : File.lastModified() sur la copie de sauvegarde
     *
     * Retourne 0 si aucune date n'est disponible.
     */
    public static long getBackupTimestamp(android.content.Context ctx,
                                          com.belvifen.mifistatut.Models.Status status) {
        String statusName = StatusFileUtils.getStatusName(status);
        // An empty name gives no key for any of the three sources, so no date is known.
        if (statusName.isEmpty()) return 0L;

        long timestampFile;

        // ══ 1. SharedPrefs wa_backup_prefs ══
        if (ctx != null) {
            long backupTs = ctx.getSharedPreferences("wa_backup_prefs", Context.MODE_PRIVATE)
                    .getLong(statusName, 0L);
            // A missing prefs entry reads as 0 and falls through to step 2.
            timestampFile = backupTs;
        } else {
            timestampFile = 0L;
        }

        // ══ 2. Date depuis le FICHIER SOURCE (status wrapper) ══
        if (timestampFile == 0L) {
            // File access errors are swallowed and leave the value at 0. A lastModified of 0 (date
            // unknown) also falls through to step 3.
            try {
                if (status.isApi30() && status.getDocumentFile() != null) {
                    timestampFile = status.getDocumentFile().lastModified();
                } else if (status.getFile() != null) {
                    timestampFile = status.getFile().lastModified();
                }
            } catch (Exception ignored) {}
        }

        // ══ 3. Fallback : File.lastModified() sur la copie backup disque ══
        if (timestampFile == 0L) {
            // The backup copy is looked up under the backup directory by the same file name as the
            // status.
            File backupFile = new File(EventListener.getBackupDir(ctx), statusName);
            if (backupFile.exists()) timestampFile = backupFile.lastModified();
        }

        return timestampFile;
    }

    public static boolean isExpired(android.content.Context ctx,
                                    com.belvifen.mifistatut.Models.Status status) {
        // Vrai si le délai de 24h est atteint
        long ts = getBackupTimestamp(ctx, status);
        // With no known date a status is never reported as expired.
        if (ts <= 0L) return false;
        // Expired from exactly 24 h after the reference time. For example, ts = 1000 is expired
        // from 86,401,000 ms.
        return System.currentTimeMillis() >= ts + 24L * 60 * 60 * 1000L;
    }


// ── Calcul du temps restant ───────────────────────────────────────────

    /**
     * Retourne les millisecondes restantes avant expiration
     * (négatif si déjà expiré, 0 si aucune date n'est connue).
     */
    public static long getRemainingMillis(android.content.Context ctx,
                                          com.belvifen.mifistatut.Models.Status status,
                                          int expDays) {
        long backupTs = getBackupTimestamp(ctx, status);
        if (backupTs == 0L) return 0L;
        // The deadline is the reference time plus one day plus expDays days, so expDays = 2 gives
        // ts + 3 days. The int is promoted to long before multiplying. isExpired, in contrast,
        // uses a fixed 24 h.
        long deadline = expDays * 86400000L + (backupTs + 86400000L);
        return deadline - System.currentTimeMillis();
    }

    /**
     * Met à jour le badge d'expiration.
     *
     * @param visible   false pour masquer le badge.
     */
    public static void updateExpiryBadge(TextView view, Context context,
                                         Status status, boolean visible) {
        if (view == null) return;
        // With visible false the badge is hidden and nothing is computed.
        if (!visible) {
            view.setVisibility(View.GONE);
            return;
        }
        // When no date is known this is 0, which falls into the red "finished" branch below.
        long remaining = getRemainingMillis(context, status, PrefsHelper.getExpiryDays(context));
        String statusName = StatusFileUtils.getStatusName(status);
        String label;
        int color;
        // The "d:" + name flag in "wa_origin_prefs" is checked first, so a status deleted by the
        // user shows purple whatever its remaining time.
        boolean deletedByUser = statusName != null && context
                .getSharedPreferences("wa_origin_prefs", Context.MODE_PRIVATE)
                .getBoolean("d:".concat(statusName), false);
        if (deletedByUser) {
            label = Strings.translate("\ud83d\uddd1 Supprim\u00e9 par l'utilisateur");
            color = colorPurple;
        } else if (remaining <= 0L) {
            label = Strings.translate("\u231b D\u00e9lai termin\u00e9 \u00b7 \u00e0 effacer");
            color = colorRed;
        } else {
            String prefix = Strings.translate("\u23f1 Dispara\u00eet dans ");
            // Worked example: 90,000,000 ms left gives days = 1 and a remainder of 3,600,000, so
            // hours = 1 and minutes = 0. The label reads "1 j 1 h".
            long days = remaining / 86400000L;
            long hours = remaining % 86400000L / 3600000L;
            long minutes = remaining % 3600000L / 60000L;
            String delay;
            if (days >= 1L) {
                delay = days + " j" + (hours > 0L ? " " + hours + " h" : "");
            } else if (hours >= 1L) {
                delay = hours + " h" + (minutes > 0L ? " " + minutes + " min" : "");
            } else {
                // Less than a minute left still shows "1 min" rather than "0 min".
                delay = Math.max(1L, minutes) + " min";
            }
            label = prefix + delay;
            // 172,800,000 ms is 48 h. At or below it the badge is amber, above it teal.
            color = remaining <= 172800000L ? colorAmber : colorTeal;
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        // Corners of 10 dp, scaled by screen density.
        bg.setCornerRadius(context.getResources().getDisplayMetrics().density * 10f);
        view.setBackground(bg);
        view.setText(label);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Enveloppe la vue dans un FrameLayout portant le badge d'expiration
     * et le badge "NOUVEAU".
     */
    public static FrameLayout wrapWithBadges(View view) {
        Context ctx = view.getContext();
        float d = ctx.getResources().getDisplayMetrics().density;

        // Conteneur FrameLayout
        FrameLayout layout = new FrameLayout(ctx);
        // When the item has layout params, the container takes them over and the item fills the
        // container's width. Its height stays WRAP_CONTENT if it was WRAP_CONTENT, otherwise it
        // becomes MATCH_PARENT. Without params the item is added with FrameLayout defaults.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            layout.setLayoutParams(lp);
            // WRAP_CONTENT en parent → pas de MATCH_PARENT sur l'item
            int dh = (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)
                    ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dh));
        }
        // Added first, so both badges added after it are drawn above it. Their elevation also
        // raises them over it.
        layout.addView(view); // premier enfant

        // ── Badge expiration (TextView) ───────────────────────────────
        TextView badge = new TextView(ctx);
        badge.setTag("expiry_badge");
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(10f);
        badge.setTypeface(null, android.graphics.Typeface.BOLD);
        badge.setMaxLines(2);
        // Horizontal padding is 8 dp and vertical padding 3 dp. At density 3 that is 24 px and 9
        // px. ph is reused for the margins.
        int ph = (int) (8f * d), pv = (int) (3f * d);
        badge.setPadding(ph, pv, ph, pv);
        // The expiry badge starts hidden and without a background. updateExpiryBadge sets both.
        badge.setVisibility(View.GONE);
        badge.setElevation(24f * d);
        FrameLayout.LayoutParams badgeLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeLP.gravity = Gravity.TOP | Gravity.START;
        badgeLP.setMargins(ph, ph, ph, 0);
        layout.addView(badge, badgeLP);

        // ── Badge "NOUVEAU" ───────────────────────────────────────────────────
        TextView newBadge = new TextView(ctx);
        newBadge.setTag("new_badge");
        newBadge.setText(Strings.translate("NOUVEAU"));
        newBadge.setTextColor(Color.WHITE);
        newBadge.setTextSize(10f);
        newBadge.setTypeface(null, android.graphics.Typeface.BOLD);
        newBadge.setLetterSpacing(0.05f);
        newBadge.setPadding(ph, pv, ph, pv);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(colorBlue);
        bg.setCornerRadius(10f * d);
        newBadge.setBackground(bg);
        newBadge.setElevation(24f * d);
        newBadge.setVisibility(View.GONE);
        FrameLayout.LayoutParams nbLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nbLP.gravity = Gravity.BOTTOM | Gravity.START;
        // A bottom margin of 66 dp lifts the "NOUVEAU" badge above the item's lower edge.
        nbLP.setMargins(ph, 0, 0, (int) (66f * d));
        layout.addView(newBadge, nbLP);

        // ── Repositionne le badge d'expiration et le bouton MonkeyHide ──
        layout.addOnLayoutChangeListener(new ExpiryBadgePositioner(layout, view, badge));
        return layout;
    }
}
