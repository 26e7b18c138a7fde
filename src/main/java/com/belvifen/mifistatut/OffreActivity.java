package com.belvifen.mifistatut;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.main.Strings;

/** Premium offer shown by every premium gate; its button leads to the payment screen. */
public class OffreActivity extends AppCompatActivity {

    public TextView buyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("Premium");
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.parseColor("#0F172A"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(Strings.localize("⭐ Passez à Premium"));
        title.setTextSize(22);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor("#14B8A6"));
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView features = new TextView(this);
        features.setText(Strings.localize("• Tout télécharger en un geste\n• Statuts gardés après expiration\n"
                + "• Coffre de fichiers cachés\n• Studio et fusions vidéo et vocales\n"
                + "• Sélection multiple et favoris\n• Sans limite de téléchargements"));
        features.setTextColor(Color.WHITE);
        features.setTextSize(15);
        features.setLineSpacing(0, 1.3f);
        features.setPadding(0, pad, 0, pad);
        root.addView(features);

        TextView prices = new TextView(this);
        prices.setText(Strings.localize("À partir de 500 F par mois (FLOOZ ou TMONEY)"));
        prices.setTextColor(Color.parseColor("#94A3B8"));
        prices.setGravity(Gravity.CENTER);
        root.addView(prices);

        buyButton = new TextView(this);
        buyButton.setText(Strings.localize("🛒 Voir les offres"));
        buyButton.setGravity(Gravity.CENTER);
        buyButton.setTypeface(null, Typeface.BOLD);
        buyButton.setTextSize(16);
        buyButton.setTextColor(Color.parseColor("#0F172A"));
        buyButton.setBackground(PaymentActivity.roundedBackground(Color.parseColor("#14B8A6"), (int) (12 * density)));
        buyButton.setPadding(0, pad * 3 / 4, 0, pad * 3 / 4);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = pad;
        buyButton.setLayoutParams(lp);
        buyButton.setOnClickListener(v -> {
            startActivity(new Intent(this, PaymentActivity.class));
            finish();
        });
        root.addView(buyButton);

        scrollView.addView(root);
        setContentView(scrollView);
    }
}
