/*
 * Handles clicks on MainActivity controls, with the branch chosen by the integer code given at
 * construction. Code 0 builds the main menu as a bottom sheet in code. It hides or demotes entries
 * already reachable through the user's saved shortcuts and shows premium entries only with an
 * active subscription. Each entry gets a MenuActionListener carrying the sheet and its own action
 * code. The other codes toggle the theme, start a bulk download or send non-subscribers to the
 * offer screen, hide the merge progress dialog and point to a notification instead, or open a web
 * page.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.OffreActivity;
import com.belvifen.mifistatut.R;

import java.util.ArrayList;

import app.main.AccessManager;
import app.main.Strings;
import app.main.WhatsAppPaths;
import app.prefs.PrefsHelper;
import app.theme.ThemeColors;
import app.ui.SheetDialog;

final public class MenuClickHandler implements View.OnClickListener {
    /**
     * Code that selects onClick's branch; any value other than 0 to 3 opens the web page.
     */
    public final int action;
    public final MainActivity activity;

    public MenuClickHandler(MainActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                final SheetDialog bottomSheetDialog = new SheetDialog(mainActivity);
                LinearLayout cardLayout = mainActivity.createCardLayout();
                TextView textView = new TextView(mainActivity);
                textView.setText(Strings.localize("Menu Principal"));
                textView.setTextSize(18.0f);
                textView.setTypeface(null, 1);
                textView.setTextColor(ThemeColors.getColor(mainActivity, R.color.text_main));
                textView.setPadding(mainActivity.dpToPx(16), 0, 0, mainActivity.dpToPx(16));
                cardLayout.addView(textView);
                final int brandColor = ThemeColors.getColor(mainActivity, R.color.brand_teal);
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("wa_statut_prefs", 0);
                // Fragment shortcuts default to saved statuses and the status studio. The second
                // one counts only for subscribers.
                String fragmentShortcut1 = sharedPreferences.getString("fragment_shortcut_1", "statuts_enregistres");
                String fragmentShortcut2 = sharedPreferences.getString("fragment_shortcut_2", "studio_statut");
                final ArrayList fragmentShortcuts = new ArrayList();
                fragmentShortcuts.add(fragmentShortcut1);
                if (AccessManager.isSubscriptionActive(mainActivity)) {
                    fragmentShortcuts.add(fragmentShortcut2);
                }
                // The two plain shortcuts count only for subscribers. Without a subscription this
                // list stays empty, so every entry below appears in its full form.
                String shortcut1 = sharedPreferences.getString("shortcut_1", "Message rapide");
                String shortcut2 = sharedPreferences.getString("shortcut_2", "Th\u00e8me");
                final ArrayList shortcuts = new ArrayList();
                if (AccessManager.isSubscriptionActive(mainActivity)) {
                    shortcuts.add(shortcut1);
                    shortcuts.add(shortcut2);
                }
                // Entries already reachable through a shortcut are hidden or shown as inactive rows
                boolean hasQuickMessageShortcut = shortcuts.contains("Message rapide");
                boolean hasVoiceMergeShortcut = shortcuts.contains("Fusion vocal");
                boolean hasHiddenFilesShortcut = shortcuts.contains("Fichiers cach\u00e9s");
                boolean hasHiddenFilesFragment = fragmentShortcuts.contains("fichiers_caches");
                boolean hasFavoritesShortcut = shortcuts.contains("Favoris");
                boolean hasFavoritesFragment = fragmentShortcuts.contains("favoris");
                boolean hasStudioFragment = fragmentShortcuts.contains("studio_statut");
                boolean hasMagicVideoFragment = fragmentShortcuts.contains("video_magique_fusion");
                boolean hasAudioFusionFragment = fragmentShortcuts.contains("audio_fusion");
                // Rows are appended in order, so this sequence is the on-screen order of the menu.
                mainActivity.addMenuItem(cardLayout, R.drawable.ic_file_download_black, Strings.localize("Tout t\u00e9l\u00e9charger"), new MenuActionListener(mainActivity, bottomSheetDialog, 1), brandColor);
                mainActivity.addMenuItem(cardLayout, android.R.drawable.ic_menu_delete, "Nettoyage & Suppression intelligente", new MenuActionListener(mainActivity, bottomSheetDialog, 6), Color.parseColor("#EF4444"));
                // With default preferences a subscriber has Message rapide as shortcut 1, so the
                // contactless message row is left out.
                if (!hasQuickMessageShortcut) {
                    mainActivity.addMenuItem(cardLayout, R.drawable.ic_send, "Message sans contact", new MenuActionListener(mainActivity, bottomSheetDialog, 7), brandColor);
                }
                // The label follows the active WhatsApp mode: mode 1 reads plain WhatsApp, and any
                // other value names the Business app.
                mainActivity.addMenuItem(cardLayout, android.R.drawable.ic_popup_sync, WhatsAppPaths.whatsAppMode == 1 ? "Aller vers WhatsApp" : "Aller vers WhatsApp Business", new MenuActionListener(mainActivity, bottomSheetDialog, 8), brandColor);
                // Favorites appear nowhere when they are a fragment shortcut, as a non-clickable
                // info row when they are a plain shortcut, and as a normal entry otherwise. Hidden
                // files follow the same rule.
                if (!hasFavoritesFragment) {
                    if (hasFavoritesShortcut) {
                        mainActivity.addInfoRow(cardLayout, android.R.drawable.btn_star_big_on, Strings.localize("Dossier Favoris (Actif en raccourci)"));
                    } else {
                        mainActivity.addMenuItem(cardLayout, android.R.drawable.btn_star_big_on, Strings.localize("Dossier Favoris"), new MenuActionListener(mainActivity, bottomSheetDialog, 9), Color.parseColor("#F59E0B"));
                    }
                }
                if (!hasHiddenFilesFragment) {
                    if (hasHiddenFilesShortcut) {
                        mainActivity.addInfoRow(cardLayout, R.drawable.ic_st_hidden, Strings.localize("Fichiers cach\u00e9s (Actif en raccourci)"));
                    } else {
                        mainActivity.addMenuItem(cardLayout, R.drawable.ic_st_hidden, "Fichiers cach\u00e9s", new MenuActionListener(mainActivity, bottomSheetDialog, 10), brandColor);
                    }
                }
                mainActivity.addMenuItem(cardLayout, android.R.drawable.ic_menu_preferences, Strings.localize("Param\u00e8tres"), new MenuActionListener(mainActivity, bottomSheetDialog, 11), brandColor);
                if (AccessManager.isSubscriptionActive(mainActivity)) {
                    SharedPreferences prefs = PrefsHelper.getPrefs(mainActivity);
                    // The expired-statuses zone needs both preference flags set, in addition to an
                    // active subscription.
                    if (prefs.getBoolean("expired_zone_enabled", false) && prefs.getBoolean("statut_expire_on", false)) {
                        mainActivity.addMenuItem(cardLayout, android.R.drawable.ic_menu_recent_history, Strings.localize("⏱  Zone des Expirés"), new MenuActionListener(mainActivity, bottomSheetDialog, 12), Color.parseColor("#F59E0B"));
                    }
                }
                if (AccessManager.isSubscriptionActive(mainActivity)) {
                    // A full-width 1 dp line opens the premium section.
                    View view2 = new View(mainActivity);
                    view2.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
                    view2.setLayoutParams(new LinearLayout.LayoutParams(-1, mainActivity.dpToPx(1)));
                    cardLayout.addView(view2);
                    // Studio is hidden when either the studio or the magic-video fragment is a
                    // shortcut. With default preferences a subscriber has studio_statut, so this
                    // row is not listed.
                    if (!hasStudioFragment && !hasMagicVideoFragment) {
                        mainActivity.addMenuItem(cardLayout, android.R.drawable.ic_menu_gallery, Strings.localize("Dossier Vidéos & Stories (Studio)"), new MenuActionListener(mainActivity, bottomSheetDialog, 13), Color.parseColor("#14B8A6"));
                    }
                    // Merged voice notes are hidden when audio fusion is a fragment shortcut or
                    // voice merge is a plain shortcut.
                    if (!hasAudioFusionFragment && !hasVoiceMergeShortcut) {
                        mainActivity.addMenuItem(cardLayout, android.R.drawable.ic_btn_speak_now, Strings.localize("Dossier Vocaux Fusionnés"), new MenuActionListener(mainActivity, bottomSheetDialog, 14), Color.parseColor("#F59E0B"));
                    }
                }
                // An inset divider, 16 dp in from each side with 8 dp above and below, separates
                // the app-level rows: rate, share, privacy and quit.
                View view3 = new View(mainActivity);
                view3.setBackgroundColor(Color.parseColor("#33888888"));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, mainActivity.dpToPx(1));
                layoutParams.setMargins(mainActivity.dpToPx(16), mainActivity.dpToPx(8), mainActivity.dpToPx(16), mainActivity.dpToPx(8));
                view3.setLayoutParams(layoutParams);
                cardLayout.addView(view3);
                mainActivity.addMenuItem(cardLayout, R.drawable.ic_st_rate, Strings.localize("Noter l'application"), new MenuActionListener(mainActivity, bottomSheetDialog, 2), Color.parseColor("#F59E0B"));
                mainActivity.addMenuItem(cardLayout, R.drawable.ic_share, Strings.localize("Partager l'application"), new MenuActionListener(mainActivity, bottomSheetDialog, 3), ThemeColors.getColor(mainActivity, R.color.text_muted));
                mainActivity.addMenuItem(cardLayout, android.R.drawable.ic_menu_info_details, Strings.localize("Politique de confidentialité"), new MenuActionListener(mainActivity, bottomSheetDialog, 4), ThemeColors.getColor(mainActivity, R.color.text_muted));
                mainActivity.addMenuItem(cardLayout, android.R.drawable.ic_menu_close_clear_cancel, "Quitter", new MenuActionListener(mainActivity, bottomSheetDialog, 5), Color.parseColor("#EF4444"));
                // The sheet gets its content only after every row has been added, and is then
                // shown.
                bottomSheetDialog.setContentView(cardLayout);
                bottomSheetDialog.show();
                break;
            case 1:
                mainActivity.toggleTheme();
                break;
            case 2:
                // Non-subscribers get a long toast and the offer screen instead of the download.
                if (!AccessManager.isSubscriptionActive(mainActivity)) {
                    Toast.makeText(mainActivity, Strings.localize("⭐ Tout télécharger est une option Premium"), 1).show();
                    mainActivity.startActivity(new Intent(mainActivity, (Class<?>) OffreActivity.class));
                } else {
                    VoiceTask.downloadAll(mainActivity);
                }
                break;
            case 3:
                // The static MainActivity flag is raised before the progress dialog is dismissed
                // and its reference cleared. The toast points the user to the notification for
                // progress.
                MainActivity.isMergeProgressShown = true;
                Toast.makeText(mainActivity, Strings.localize("Traitement en arrière-plan. Touchez la notification pour revoir la progression."), 1).show();
                Dialog dialog = mainActivity.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    mainActivity.progressDialog = null;
                }
                break;
            default:
                // Failures to open the page, such as no app handling the view intent, are ignored.
                try {
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app-site.example/")));
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
