/*
 * Shows a scrollable form where the user types a country code and a phone number, then opens a
 * wa.me link for that number in WhatsApp or WhatsApp Business. The two buttons each get a
 * WaDirectClickListener holding this activity and an index: 0 for the standard app, 1 for
 * Business. openWhatsApp reads both input fields, keeps only their digits and builds the link. It
 * then starts a view intent, aimed at the chosen package only when that package is installed.
 */
package com.belvifen.mifistatut;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callbacks.WaDirectClickListener;

import androidx.appcompat.app.AppCompatActivity;

import app.main.Strings;

import helpers.ToastHelper;

public class WaDirectActivity extends AppCompatActivity {

    public static final int DEFAULT_POSITION = 0;

    /**
     * Both fields are created in onCreate and read by openWhatsApp, which keeps only their digits.
     */
    public EditText countryCodeInput;
    public EditText phoneInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Strings.forDisplay("WhatsApp Direct"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        int pad = dpToPx(20);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView subtitle = new TextView(this);
        subtitle.setText(Strings.forDisplay("Envoyer un message sans enregistrer le contact"));
        subtitle.setTextSize(16);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setPadding(0, 0, 0, dpToPx(24));
        layout.addView(subtitle);

        // Label indicatif pays
        TextView labelCode = new TextView(this);
        labelCode.setText(Strings.forDisplay("Indicatif pays (ex: 33 pour France, 1 pour USA, 32 pour Belgique)"));
        labelCode.setTextSize(13);
        layout.addView(labelCode);

        // EditText indicatif pays
        countryCodeInput = new EditText(this);
        countryCodeInput.setHint("+33");
        countryCodeInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        countryCodeInput.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
        // Starts filled with 33, so the field is non-empty unless the user clears it; the +33 hint
        // shows only once it is empty.
        countryCodeInput.setText("33"); // France par défaut
        LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        codeParams.bottomMargin = dpToPx(16);
        countryCodeInput.setLayoutParams(codeParams);
        layout.addView(countryCodeInput);

        // Label numéro
        TextView labelPhone = new TextView(this);
        labelPhone.setText(Strings.forDisplay("Num\u00e9ro de t\u00e9l\u00e9phone (sans le 0 initial)"));
        labelPhone.setTextSize(13);
        layout.addView(labelPhone);

        // EditText numéro
        phoneInput = new EditText(this);
        phoneInput.setHint("6 12 34 56 78");
        // TYPE_CLASS_PHONE still lets the user type spaces and symbols such as + or -, which
        // openWhatsApp strips.
        phoneInput.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        phoneInput.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneParams.bottomMargin = dpToPx(24);
        phoneInput.setLayoutParams(phoneParams);
        layout.addView(phoneInput);

        // Bouton WhatsApp classique
        Button btnWa = createButton(Strings.forDisplay("\ud83d\udcac  Ouvrir dans WhatsApp"), "#25D366");
        btnWa.setOnClickListener(new WaDirectClickListener(this, 0));
        layout.addView(btnWa);

        // Bouton WhatsApp Business
        Button btnWaBiz = createButton(Strings.forDisplay("\ud83d\udcbc  Ouvrir dans WhatsApp Business"), "#075E54");
        // createButton already gave this button full-width params. They are replaced here to add a
        // 12dp gap below the first button.
        LinearLayout.LayoutParams bizParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bizParams.topMargin = dpToPx(12);
        btnWaBiz.setLayoutParams(bizParams);
        btnWaBiz.setOnClickListener(new WaDirectClickListener(this, 1));
        layout.addView(btnWaBiz);

        // Note informative
        TextView note = new TextView(this);
        note.setText(Strings.forDisplay("\n\ud83d\udca1 Exemple : indicatif 33 + num\u00e9ro 612345678\n\u2192 ouvre une conv WA avec +33612345678"));
        note.setTextSize(12);
        note.setGravity(Gravity.CENTER);
        note.setPadding(0, dpToPx(24), 0, 0);
        note.setTextColor(Color.GRAY);
        layout.addView(note);

        // Wrapping the form in a ScrollView lets it scroll when it is taller than the screen, for
        // example with the keyboard open.
        android.widget.ScrollView scroll = new android.widget.ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow enabled in onCreate acts like the back button, and returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }

    public final Button createButton(String text, String color) {
        Button btn = new Button(this);
        btn.setText(text);
        btn.setAllCaps(false);
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundColor(Color.parseColor(color));
        // Every button made here fills the width. A caller that needs margins must set its own
        // params afterwards, as the Business button does.
        btn.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return btn;
    }

    public final void openWhatsApp(boolean business) {
        // Non-digits are removed after trimming, so "+33" becomes "33" and "6 12 34 56 78" becomes
        // "612345678".
        String cc = countryCodeInput.getText().toString().trim().replaceAll("[^0-9]", "");
        String phone = phoneInput.getText().toString().trim().replaceAll("[^0-9]", "");

        // Checked after stripping, so input made only of spaces or symbols such as "+" also counts
        // as empty and shows the toast.
        if (TextUtils.isEmpty(cc) || TextUtils.isEmpty(phone)) {
            Toast.makeText(this, Strings.forDisplay("Remplis l'indicatif et le num\u00e9ro"), Toast.LENGTH_SHORT).show();
            return;
        }

        // fullNumber and url are built by ToastHelper from the digit-only parts and the wa.me
        // base.
        String fullNumber = ToastHelper.join(cc, phone);
        String url = ToastHelper.concat("https://wa.me/", fullNumber);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            String pkg = business ? "com.whatsapp.w4b" : "com.whatsapp";
            boolean installed = false;
            // getPackageInfo throws when the package is missing, which leaves installed false. The
            // intent then carries no package and may open in any app that handles the link.
            try { getPackageManager().getPackageInfo(pkg, 0); installed = true; }
            catch (Exception ignored) { }
            if (installed) intent.setPackage(pkg);
            // If no activity accepts the intent, startActivity throws and the catch shows the
            // not-installed message.
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, Strings.forDisplay("WhatsApp n'est pas install\u00e9 sur ce t\u00e9l\u00e9phone"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same conversion as in VideoMergeActivity: dp times density, truncated, so 20dp at density
     * 3.0 gives 60 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
