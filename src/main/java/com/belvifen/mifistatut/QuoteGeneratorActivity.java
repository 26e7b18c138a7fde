/*
 * Screen for writing a quote and seeing it on a card. onCreate binds the card, the text, the input
 * and two buttons from the layout into public fields. It then hands this activity to a text
 * watcher on the input and to one click listener class, built with 0 for the background button and
 * 1 for the share button.
 */
package com.belvifen.mifistatut;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.callbacks.QuoteShareClickListener;
import app.callbacks.QuoteTextWatcher;
import androidx.appcompat.app.AppCompatActivity;
import app.main.Strings;

public class QuoteGeneratorActivity extends AppCompatActivity {
    public FrameLayout cardPreview;
    public TextView quoteText;
    public EditText quoteInput;
    public Button changeBgButton;
    public Button shareButton;
    /**
     * Starts at 0, the first entry of backgrounds; like the views it is public, so it is reachable
     * by the objects given this activity.
     */
    public int bgIndex = 0;

    /**
     * Two drawable ids: a gradient resource of this app and a dark screen background from the
     * platform.
     */
    public final int[] backgrounds = {
        R.drawable.bg_quote_gradient,
        android.R.drawable.screen_background_dark
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_generator);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Strings.translate("Générateur de Citations ✍️"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        cardPreview = findViewById(R.id.cardPreview);
        quoteText = findViewById(R.id.tvQuoteText);
        quoteInput = findViewById(R.id.etQuoteInput);
        changeBgButton = findViewById(R.id.btnChangeBg);
        shareButton = findViewById(R.id.btnShareQuote);

        quoteInput.addTextChangedListener(new QuoteTextWatcher(this));

        changeBgButton.setOnClickListener(new QuoteShareClickListener(this, 0));
        shareButton.setOnClickListener(new QuoteShareClickListener(this, 1));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Returning true reports the up navigation as handled once the activity is finishing.
        finish();
        return true;
    }
}
