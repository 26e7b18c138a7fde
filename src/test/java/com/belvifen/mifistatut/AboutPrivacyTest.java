/*
 * Opens the About and Privacy Policy activities with Robolectric and checks what they display.
 * About must show the version label and its e-mail card must start a mailto compose intent. The
 * policy must appear as rendered text under a toolbar titled with the privacy_policy string.
 */
package com.belvifen.mifistatut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About and Privacy open and show their text. */
@RunWith(RobolectricTestRunner.class)
public class AboutPrivacyTest {

    @Test
    public void aboutShowsVersionAndMailCardOpensMail() {
        AboutUs activity = Robolectric.setupActivity(AboutUs.class);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        activity.findViewById(R.id.email).performClick();
        // getNextStartedActivity returns the intent the click started; ACTION_SENDTO with a mailto
        // URI is the form that opens a mail composer.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void privacyShowsPolicyUnderItsToolbar() {
        PrivacyPolicy activity = Robolectric.setupActivity(PrivacyPolicy.class);
        assertEquals(activity.getString(R.string.privacy_policy), activity.getSupportActionBar().getTitle());
        String text = ((TextView) activity.findViewById(R.id.policy_view)).getText().toString();
        assertTrue(text.startsWith("Politique de confidentialit\u00e9"));
        // The policy must be rendered, not shown as raw markup, so no paragraph tag may remain in
        // the text.
        assertTrue(!text.contains("<p>"));
    }
}
