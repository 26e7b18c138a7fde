/*
 * Drives the quote screen through its public view fields: typed text must reach the card preview,
 * and the background button must step an index that comes back to its start. The share button must
 * save one PNG in the app's pictures folder and start a chooser around a send intent aimed at
 * WhatsApp. A second test checks that emptying the input brings back the placeholder instead of a
 * blank card.
 */
package com.belvifen.mifistatut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quote card follows the typed text and is shared to WhatsApp as a PNG. */
@RunWith(RobolectricTestRunner.class)
public class QuoteGeneratorActivityTest {

    @Test
    public void sharesCardAsPngToWhatsApp() {
        QuoteGeneratorActivity activity = Robolectric.setupActivity(QuoteGeneratorActivity.class);
        activity.quoteInput.setText("Carpe diem");
        assertEquals("Carpe diem", activity.quoteText.getText().toString());
        activity.changeBgButton.performClick();
        // Two clicks take bgIndex from 0 to 1 and back to 0, so the index wraps instead of
        // growing.
        assertEquals(1, activity.bgIndex);
        activity.changeBgButton.performClick();
        assertEquals(0, activity.bgIndex);

        // No layout pass runs here, so the preview is given a 300×300 size by hand before it is
        // captured.
        activity.cardPreview.layout(0, 0, 300, 300);
        activity.shareButton.performClick();

        // listFiles gives null when the folder was never created, so a failed save ends in a
        // NullPointerException at the length check, not in a clean assertion.
        File[] pngs = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MifiStatut_Quotes").listFiles();
        assertEquals(1, pngs.length);
        assertTrue(pngs[0].getName().matches("quote_\\d+\\.png"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belvifen.mifistatut.fileprovider", stream.getAuthority());
    }

    @Test
    public void clearedTextShowsThePlaceholder() {
        QuoteGeneratorActivity activity = Robolectric.setupActivity(QuoteGeneratorActivity.class);
        activity.quoteInput.setText("x");
        // Setting "x" first makes the clear a real change of text, so the input's listener sees
        // the text become empty.
        activity.quoteInput.setText("");
        assertEquals("Écrivez votre citation ici...", activity.quoteText.getText().toString());
    }
}
