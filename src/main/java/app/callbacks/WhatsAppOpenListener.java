/*
 * Handles the send button of a SheetDialog in MainActivity. It reads the country code, phone
 * number and message, and saves the country code in preferences. It then opens a WhatsApp send
 * link with an ACTION_VIEW intent, and dismisses the dialog only when the launch succeeds.
 */
package app.callbacks;

public final class WhatsAppOpenListener implements android.view.View.OnClickListener {
    public final com.belvifen.mifistatut.MainActivity activity;
    public final android.widget.EditText countryField;
    public final android.widget.EditText phoneField;
    public final android.widget.EditText messageField;
    public final android.content.SharedPreferences preferences;
    public final app.ui.SheetDialog dialog;

    public WhatsAppOpenListener(com.belvifen.mifistatut.MainActivity mainActivity, android.widget.EditText countryField, android.widget.EditText phoneField, android.widget.EditText messageField, android.content.SharedPreferences sharedPreferences, app.ui.SheetDialog sheetDialog) {
        this.activity = mainActivity;
        this.countryField = countryField;
        this.phoneField = phoneField;
        this.messageField = messageField;
        this.preferences = sharedPreferences;
        this.dialog = sheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        androidx.appcompat.app.AppCompatDialog appDialog = this.dialog;
        boolean navSaved = com.belvifen.mifistatut.MainActivity.NAV_SAVED;
        com.belvifen.mifistatut.MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        // Plus signs and spaces are removed, so "+228 " becomes "228" and "12 34 56" becomes
        // "123456".
        java.lang.String countryCode = this.countryField.getText().toString().trim().replace("+", "").replace(" ", "");
        java.lang.String phoneNumber = this.phoneField.getText().toString().trim().replace("+", "").replace(" ", "");
        java.lang.String message = this.messageField.getText().toString().trim();
        // Only the phone number is required; an empty country code is accepted and saved as "+".
        if (phoneNumber.isEmpty()) {
            android.widget.Toast.makeText(mainActivity, app.main.Strings.localize("Numéro valide requis"), 0).show();
            return;
        }
        // Saved before the launch, so it is kept even if WhatsApp cannot be opened; the "+" is
        // added back for storage.
        this.preferences.edit().putString("last_country_code", "+" + countryCode).apply();
        try {
            android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW");
            // The phone parameter is the country code followed by the number, and Uri.encode
            // escapes the message, so a space becomes %20.
            intent.setData(android.net.Uri.parse("https://api.whatsapp.com/send?phone=" + countryCode + phoneNumber + "&text=" + android.net.Uri.encode(message)));
            mainActivity.startActivity(intent);
            // Reached only if startActivity did not throw, so after a failure the dialog stays
            // open for another try.
            appDialog.dismiss();
        } catch (Exception e) {
            app.main.BugReporter.report("whatsapp.open", e);
            android.widget.Toast.makeText(mainActivity, app.main.Strings.localize("Impossible d'ouvrir WhatsApp pour le moment."), 0).show();
        }
    }
}
