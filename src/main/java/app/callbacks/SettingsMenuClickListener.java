/*
 * One click handler shared by every entry of the settings screen; the option number fixed at
 * construction selects what a click does. Several options build a bottom sheet the same way: a
 * SheetDialog, a layout from the activity, a title, then rows or buttons whose listeners are given
 * the dialog, and finally SettingsActivity.showSheet. The other options call activity methods
 * directly, open the payment screen, or send share and view intents.
 */
package app.callbacks;

import app.ui.SheetDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.AccessManager;
import app.main.FileFilters;
import app.main.Strings;
import app.main.WhatsAppPaths;

import com.belvifen.mifistatut.PaymentActivity;
import com.belvifen.mifistatut.SettingsActivity;

public final class SettingsMenuClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    /**
     * Index of the settings entry; 0 to 12 each have their own branch, and any other value opens
     * the guide page.
     */
    public final int option;

    public SettingsMenuClickListener(SettingsActivity activity, int variant) {
        this.option = variant;
        this.activity = activity;
    }

    // Handles the entries of the settings screen, one per option
    @Override
    public final void onClick(View view) {
        SettingsActivity activity = this.activity;
        switch (this.option) {
            case 0: {
                SheetDialog dialog = new SheetDialog(activity);
                LinearLayout layout = activity.createSheetLayout();
                activity.addSheetTitle(layout, Strings.localize("Configurer le dossier"));
                // The mode name is read from WhatsAppPaths at click time, so the prompt shows
                // whichever mode is current when the sheet opens.
                String message = Strings.localize("Rechercher le dossier pour ") + WhatsAppPaths.getModeName() + " ?";
                layout.addView(activity.createText(14, activity.textSecondary, message));
                layout.addView(activity.createSpacer(activity.dp(16)));
                int buttonTextColor = Color.parseColor("#0F172A");
                SettingsResetAction searchListener = new SettingsResetAction(activity, dialog, 0);
                layout.addView(activity.createButton("Rechercher", SettingsActivity.accentColor, buttonTextColor, searchListener));
                layout.addView(activity.createSpacer(activity.dp(8)));
                layout.addView(activity.createButton(Strings.localize("Annuler"), Color.parseColor("#334155"),
                        activity.textPrimary, new DialogDismissRunnable(dialog, 0)));
                SettingsActivity.showSheet(dialog, layout);
                return;
            }
            case 1: {
                // Read once when the sheet opens, so exactly one of the two rows is shown as
                // selected: the one that matches the current setting.
                boolean styledPlayer = FileFilters.isStyledPlayerEnabled(activity);
                SheetDialog dialog = new SheetDialog(activity);
                LinearLayout layout = activity.createSheetLayout();
                activity.addSheetTitle(layout, "Lecteur vocal");
                layout.addView(activity.createOption(Strings.localize("🎧  Lecteur stylé (grand vinyle)"), styledPlayer,
                        new SettingsResetAction(activity, dialog, 1)));
                layout.addView(activity.createOption(Strings.localize("🎵  Lecteur simple (mini-lecteur)"), !styledPlayer,
                        new SettingsResetAction(activity, dialog, 2)));
                SettingsActivity.showSheet(dialog, layout);
                return;
            }
            case 2: {
                // An empty language means automatic, which is why the first row is marked when
                // isEmpty() holds; the value is captured before any row is tapped.
                String language = Strings.getLanguage();
                SheetDialog dialog = new SheetDialog(activity);
                LinearLayout layout = activity.createSheetLayout();
                activity.addSheetTitle(layout, "Langue / Language");
                // Each row's selected state comes from the language read above, so reopening the
                // sheet marks the current choice.
                layout.addView(activity.createOption("🌐  Auto (téléphone / phone)", language.isEmpty(), new DialogDismissRunnable(dialog, 1)));
                layout.addView(activity.createOption("🇫🇷  Français", language.equals("fr"), new DialogDismissRunnable(dialog, 2)));
                layout.addView(activity.createOption("🇬🇧  English", language.equals("en"), new DialogDismissRunnable(dialog, 3)));
                // The dismiss listener runs after the row has set the language: a new one rebuilds this screen in it.
                dialog.setOnDismissListener(d -> { if (!language.equals(Strings.getLanguage())) activity.recreateActivity(); });
                SettingsActivity.showSheet(dialog, layout);
                return;
            }
            case 3:
                // Options 3 to 6 forward to the activity with a fixed slot number or key; the two
                // shortcut kinds use different activity methods.
                activity.configureShortcut(1, "shortcut_1");
                return;
            case 4:
                activity.configureShortcut(2, "shortcut_2");
                return;
            case 5:
                activity.configureFragmentShortcut("fragment_shortcut_1");
                return;
            case 6:
                activity.configureFragmentShortcut("fragment_shortcut_2");
                return;
            case 7: {
                SheetDialog dialog = new SheetDialog(activity);
                LinearLayout layout = activity.createSheetLayout();
                activity.addSheetTitle(layout, Strings.localize("Activer un code"));
                String message = Strings.localize("Entrez le code reçu par email après votre achat.");
                layout.addView(activity.createText(13, activity.textPrimary, message));
                layout.addView(activity.createSpacer(activity.dp(14)));
                EditText codeInput = activity.createInput(Strings.localize("Code Premium  (ex: WS-ABCD-1234)"));
                // Plain text with all characters capitalized
                codeInput.setInputType(4097);
                codeInput.addTextChangedListener(new PremiumCodeTextWatcher(codeInput));
                layout.addView(codeInput);
                // Only codeInput is passed to DispatchTask below; this field is created inline and
                // is not referenced again in this method.
                layout.addView(activity.createInput(Strings.localize("Numéro ou email (optionnel)")));
                layout.addView(activity.createSpacer(activity.dp(8)));
                String submitLabel = Strings.localize("Valider le code");
                int buttonTextColor = Color.parseColor("#0F172A");
                DispatchTask submitListener = new DispatchTask(activity, codeInput, dialog, 1);
                layout.addView(activity.createButton(submitLabel, SettingsActivity.accentColor, buttonTextColor, submitListener));
                layout.addView(activity.createSpacer(activity.dp(8)));
                layout.addView(activity.createButton(Strings.localize("Annuler"), Color.parseColor("#334155"),
                        activity.textPrimary, new DialogDismissRunnable(dialog, 8)));
                SettingsActivity.showSheet(dialog, layout);
                return;
            }
            case 8:
                activity.checkPremiumStatus();
                return;
            case 9:
                activity.startActivity(new Intent(activity, PaymentActivity.class));
                return;
            case 10:
                // SettingsMessageTask is handed to showConfirmation rather than run here.
                activity.showConfirmation("Nettoyage & Suppression", new SettingsMessageTask(activity, 1));
                return;
            case 11: {
                // getSubCode may return null, and this sheet then shows a placeholder text in
                // place of a code.
                String code = AccessManager.getSubCode(activity);
                SheetDialog dialog = new SheetDialog(activity);
                LinearLayout layout = activity.createSheetLayout();
                activity.addSheetTitle(layout, Strings.localize("Votre Code Premium"));
                String shownCode = code == null ? Strings.localize("Aucun code trouvé") : code;
                TextView codeView = activity.createText(20, SettingsActivity.accentColor, shownCode);
                // Style 1 and gravity 17 are the values of Typeface.BOLD and Gravity.CENTER.
                codeView.setTypeface(null, 1);
                codeView.setGravity(17);
                codeView.setPadding(0, activity.dp(16), 0, activity.dp(24));
                layout.addView(codeView);
                layout.addView(activity.createButton("Fermer", Color.parseColor("#334155"),
                        activity.textPrimary, new DialogDismissRunnable(dialog, 7)));
                SettingsActivity.showSheet(dialog, layout);
                return;
            }
            case 12: {
                String code = AccessManager.getSubCode(activity);
                // With no stored code nothing is shared, and the click has no effect.
                if (code != null) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.SUBJECT", "Code Premium MifiStatut");
                    // The message joins two localized pieces around the raw code, so only the
                    // fixed wording is translated.
                    intent.putExtra("android.intent.extra.TEXT",
                            Strings.localize("Salut ! J'ai un abonnement MifiStatut d'un an, et tu peux utiliser mon 2ème accès gratuit avec ce code : ")
                            + code + Strings.localize("\nProfites-en bien !"));
                    activity.startActivity(Intent.createChooser(intent, "Partager avec"));
                }
                return;
            }
            default:
                // A failure to start the viewer, such as when no app handles the link, is
                // swallowed, so the click has no effect.
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://app.example/guide.html")));
                } catch (Exception e) {
                }
                return;
        }
    }
}
