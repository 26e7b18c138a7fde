/*
 * Mirrors every edit of an input field into the activity's quoteText preview. When the input is
 * empty, the preview shows a placeholder passed through Strings.localize instead.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import app.main.Strings;

import com.belvifen.mifistatut.QuoteGeneratorActivity;
import com.belvifen.mifistatut.R;

public final class QuoteTextWatcher implements TextWatcher {
    private final QuoteGeneratorActivity activity;

    public QuoteTextWatcher(QuoteGeneratorActivity activity) {
        this.activity = activity;
    }

    /**
     * Left empty because onTextChanged already receives the full new text.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The typed text stays as typed in the preview, whatever the language (tag_l_typed).
        this.activity.quoteText.setTag(R.id.tag_l_typed, s.toString().isEmpty() ? null : Boolean.TRUE);
        if (s.toString().isEmpty()) {
            // With the tag set to null just above, the placeholder is the only text in the preview
            // not marked as typed.
            this.activity.quoteText.setText(Strings.localize("Écrivez votre citation ici..."));
        } else {
            this.activity.quoteText.setText(s.toString());
        }
    }
}
