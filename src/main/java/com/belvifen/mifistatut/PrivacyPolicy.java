package com.belvifen.mifistatut;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.emoji2.text.f0_2;

import com.google.android.material.appbar.MaterialToolbar;

import app.holder.j0_2;
import app.holder.r0_2;
import app.holder.w0_2;

import app.holder.BaseActivity;

/**
 * Shows the privacy policy text from a string resource as HTML. The toolbar's back arrow closes
 * the screen.
 */
public class PrivacyPolicy extends BaseActivity {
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
        if (toolbar != null) {
            // Installe la toolbar comme barre d'action de l'activité
            j0_2 delegate = (j0_2) getDelegate();
            // Puts the layout's toolbar in place as the support action bar through the activity's
            // delegate. This only happens when the delegate's host is an Activity.
            if (delegate.J instanceof Activity) {
                delegate.J();
                e9.j0_2 previousBar = delegate.O;
                // A window-decor action bar cannot be swapped for the toolbar. The theme must set
                // windowActionBar to false, otherwise this throws.
                if (previousBar instanceof w0_2) {
                    throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
                }
                delegate.P = null;
                if (previousBar != null) {
                    previousBar.z0();
                }
                delegate.O = null;
                Object host = delegate.J;
                r0_2 toolbarBar = new r0_2(toolbar,
                        host instanceof Activity ? ((Activity) host).getTitle() : delegate.Q, delegate.M);
                delegate.O = toolbarBar;
                delegate.M.b = toolbarBar.E;
                toolbar.setBackInvokedCallbackEnabled(true);
                delegate.g();
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().d1(true);
                getSupportActionBar().f1(getString(R.string.privacy_policy));
            }
            // Back navigation simply closes the screen; there is no parent activity to navigate
            // to.
            toolbar.setNavigationOnClickListener(v -> finish());
        }

        // Charger le texte HTML
        TextView policyView = findViewById(R.id.policy_view);
        if (policyView != null) {
            String htmlText = getString(R.string.privacy_policy_body);
            // From API 24 the text goes through f0_2.l. Older versions use the one-argument
            // Html.fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                policyView.setText(f0_2.l(htmlText));
            } else {
                policyView.setText(Html.fromHtml(htmlText));
            }
        }
    }
}
