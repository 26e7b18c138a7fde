/*
 * Checks WaDirectActivity, which reads a country code and a phone number from two inputs and opens
 * a wa.me link with ACTION_VIEW. The buttons are found by their order inside the ScrollView's
 * LinearLayout.
 */
package com.belvifen.mifistatut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WhatsApp Direct builds the wa.me link from the number typed. */
@RunWith(RobolectricTestRunner.class)
public class WaDirectActivityTest {

    /**
     * Returns the index-th Button in the scroll content's LinearLayout, or throws if there are
     * fewer buttons.
     */
    private static Button button(WaDirectActivity activity, int index) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout layout = (LinearLayout) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        int found = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button && found++ == index) return (Button) layout.getChildAt(i);
        }
        throw new AssertionError("no button " + index);
    }

    @Test
    public void opensWaMeLinkWithDigitsOnly() {
        WaDirectActivity activity = Robolectric.setupActivity(WaDirectActivity.class);
        // Only digits are kept, so +228 and "90 12 34 56" join into 22890123456.
        activity.countryCodeInput.setText("+228");
        activity.phoneInput.setText("90 12 34 56");
        button(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://wa.me/22890123456", started.getDataString());
    }

    @Test
    public void emptyNumberIsRefused() {
        WaDirectActivity activity = Robolectric.setupActivity(WaDirectActivity.class);
        // A number made only of a space and a dash has no digits, so nothing is launched and a
        // toast asks for both fields.
        activity.phoneInput.setText(" - ");
        button(activity, 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Remplis l'indicatif et le num\u00e9ro", ShadowToast.getTextOfLatestToast());
    }
}
