/*
 * Runs MessageActivity against the message backend over HTTP. Each test stores a fresh random
 * anon_id in complaint_prefs so messages from other runs do not match. It then waits for the
 * progress bar to hide and inspects the views added to messagesContainer.
 */
package com.belvifen.mifistatut;

import static com.belvifen.mifistatut.PaymentStubs.call;
import static com.belvifen.mifistatut.PaymentStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The inbox shows the messages the backend holds for this user, then marks them read. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void inboxShowsTheUsersMessagesOnceAsUnread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The GRATUIT- prefix plus a random UUID gives an id that earlier runs are very unlikely
        // to have used.
        String anonId = "GRATUIT-" + UUID.randomUUID();
        context.getSharedPreferences("complaint_prefs", 0).edit().putString("anon_id", anonId).apply();
        // The message is posted directly to the backend, addressed by code to this user, before
        // the activity loads.
        call("POST", "https://messages.example/api/messages", new JSONObject().put("code", anonId)
                .put("type", "UPDATE").put("title", "Nouvelle version").put("content", "Mettez à jour.").toString());

        MessageActivity first = Robolectric.setupActivity(MessageActivity.class);
        waitFor(() -> first.progressBar.getVisibility() == View.GONE);
        // Two children are expected on the first visit: a header counting one new message and one
        // card. The card's first text ends with the title and its second text holds the content.
        assertEquals(2, first.messagesContainer.getChildCount());
        assertEquals("1 nouveau message", ((TextView) first.messagesContainer.getChildAt(0)).getText().toString());
        LinearLayout card = (LinearLayout) first.messagesContainer.getChildAt(1);
        assertTrue(((TextView) card.getChildAt(0)).getText().toString().endsWith("Nouvelle version"));
        assertEquals("Mettez à jour.", ((TextView) card.getChildAt(1)).getText().toString());

        // A second visit shows one child instead of two, because the first visit marked the
        // message read.
        MessageActivity again = Robolectric.setupActivity(MessageActivity.class);
        waitFor(() -> again.progressBar.getVisibility() == View.GONE);
        assertEquals(1, again.messagesContainer.getChildCount());
    }

    @Test
    public void emptyInboxSaysSo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("complaint_prefs", 0).edit().putString("anon_id", "GRATUIT-" + UUID.randomUUID()).apply();
        MessageActivity activity = Robolectric.setupActivity(MessageActivity.class);
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals("Aucun message pour le moment.", activity.emptyText.getText().toString());
    }
}
