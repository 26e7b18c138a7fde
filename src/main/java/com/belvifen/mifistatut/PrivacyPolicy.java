/*
 * Shows the privacy policy from a string resource, rendered as HTML, under a toolbar whose back
 * arrow closes the screen.
 */
package com.belvifen.mifistatut;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;


import com.google.android.material.appbar.MaterialToolbar;


import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicy extends AppCompatActivity {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Toolbar avec bouton retour
        MaterialToolbar toolbar = findViewById(R.id.toolbarPolicy);
        // Both views are looked up by id and skipped if absent from the layout, so a missing one
        // leaves that part empty instead of crashing.
        if (toolbar != null) {
            // Installe la toolbar comme barre d'action de l'activité
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.privacy_policy));
            }
            // The navigation icon finishes the activity, returning to whatever screen opened it.
            toolbar.setNavigationOnClickListener(v -> finish());
        }

        // Charger le texte HTML
        TextView policyView = findViewById(R.id.policy_view);
        if (policyView != null) {
            String htmlText = getString(R.string.privacy_policy_body);
            // From API 24 the text goes through the two-argument Html.fromHtml. Older versions use the one-argument
            // Html.fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FROM_HTML_MODE_LEGACY separates block elements with blank lines, the same result
                // the one-argument call gives.
                policyView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                policyView.setText(Html.fromHtml(htmlText));
            }
        }
    }
}
