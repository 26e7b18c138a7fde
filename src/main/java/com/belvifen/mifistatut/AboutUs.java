/*
 * Builds an about screen from a layout. The action bar gets a localized title and an up arrow, a
 * label shows the installed version name, and the email card gets a click listener. Pressing up
 * runs the same path as back.
 */
package com.belvifen.mifistatut;

import android.os.Bundle;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.player.ui.ActionListener;

import androidx.appcompat.app.AppCompatActivity;

import app.main.Strings;

public class AboutUs extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // ── Toolbar + bouton retour ──────────────────────────
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Strings.localize("À propos"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // ── Numéro de version ────────────────────────────────
        try {
            // Looks up this app's own package info. If the lookup or anything after it throws, the
            // trace is printed and the version label keeps the text the layout gave it.
            String vn = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            TextView tvVersion = findViewById(R.id.app_version);
            if (tvVersion != null) {
                tvVersion.setText(Strings.localize("Version ") + vn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ── Email ────────────────────────────────────────────
        CardView emailCard = findViewById(R.id.email);
        if (emailCard != null) {
            emailCard.setOnClickListener(new ActionListener(7, this));
        }
    }

    /** Bouton retour dans la barre d'action. */
    @Override
    public final boolean onSupportNavigateUp() {
        // Returning true reports the up press as handled once back navigation has run.
        onBackPressed();
        return true;
    }
}
