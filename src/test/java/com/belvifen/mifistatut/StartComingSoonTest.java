/*
 * Checks the pre-launch code screen. Wrong tries are counted and reported, clear the input,
 * vibrate for 200 ms and start nothing. The accepted code, even with surrounding spaces, stores an
 * unlock flag and opens the main screen after a delay. Any later start with the flag set forwards
 * straight to the main screen and finishes the gate.
 */
package com.belvifen.mifistatut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pre-launch gate lets in only the tester code. */
@RunWith(RobolectricTestRunner.class)
public class StartComingSoonTest {

    @Test
    public void onlyTheTesterCodeOpensTheApp() {
        ComingSoonActivity gate = Robolectric.setupActivity(ComingSoonActivity.class);
        // The lower-case code is rejected all three times, and the message reports the count of 3.
        for (int i = 1; i <= 3; i++) {
            gate.codeInput.setText("tester_access_code");
            gate.checkCode();
        }
        assertEquals("Code incorrect (3 tentatives).\nℹ️ Contactez le développeur.", gate.feedbackView.getText().toString());
        assertEquals("", gate.codeInput.getText().toString());
        assertEquals(200L, shadowOf((Vibrator) gate.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.getSharedPreferences("tester_prefs", Context.MODE_PRIVATE).getBoolean("tester_unlocked", false));

        gate.codeInput.setText(" TESTER_ACCESS_CODE ");
        gate.checkCode();
        assertTrue(gate.getSharedPreferences("tester_prefs", Context.MODE_PRIVATE).getBoolean("tester_unlocked", false));
        // The main screen starts after a delay of at most 800 ms, so that much looper time is run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

        // Once unlocked, the gate is skipped at once.
        ComingSoonActivity again = Robolectric.setupActivity(ComingSoonActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The gate closes itself after forwarding, so it does not stay on the back stack.
        assertTrue(again.isFinishing());
    }
}
