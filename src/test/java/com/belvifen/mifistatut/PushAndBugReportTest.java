/*
 * Checks push data fetching and bug-report uploading against the service backend.
 * PushHelper.fetchActivePush must store active push messages in wa_push_prefs under push_data.
 * BugReporter.report must send a report with local paths replaced and leave its queue in
 * bug_reporter prefs empty. Each test marks its data with a random UUID so entries from earlier
 * runs are not mistaken for its own.
 */
package com.belvifen.mifistatut;

import static com.belvifen.mifistatut.PaymentStubs.call;
import static com.belvifen.mifistatut.PaymentStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.main.BugReporter;
import app.main.PushHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push data fetch and bug-report upload, against the backend stub. */
@RunWith(RobolectricTestRunner.class)
public class PushAndBugReportTest {

    @Test
    public void activePushMessagesAreFetchedAndStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String id = "push-" + UUID.randomUUID();
        // An active message with a unique id is created on the backend first, so the fetch has
        // something to store.
        call("POST", "https://service.example/api/push", new JSONObject().put("id", id).put("type", 1)
                .put("active", true).put("title", "Bonjour").put("content", "Nouveautés").toString());
        PushHelper.fetchActivePush(context);
        waitFor(() -> context.getSharedPreferences("wa_push_prefs", 0).getString("push_data", "").contains(id));

        // parseMessages must read the stored JSON back and include the id; found is OR-ed over
        // every message, so its position does not matter.
        JsonArray messages = PushHelper.parseMessages(context.getSharedPreferences("wa_push_prefs", 0).getString("push_data", ""));
        boolean found = false;
        for (JsonElement m : messages) found |= m.getAsJsonObject().get("id").getAsString().equals(id);
        assertTrue(found);
    }

    @Test
    public void reportsAreUploadedScrubbedAndLeaveTheQueue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // BugReporter reads its static context, so it is set before report runs.
        BugReporter.appContext = context;
        // Only the letters a to f are kept from the UUID; for one starting 3fa85f64, the tag
        // starts faf.
        String tag = "boom" + UUID.randomUUID().toString().replaceAll("[^a-f]", "");
        BugReporter.report("audio.play", new IllegalStateException(tag + " /storage/emulated/0/a.mp3"));
        // An empty queue, stored as [], shows the report was sent and removed from the queue.
        waitFor(() -> "[]".equals(context.getSharedPreferences("bug_reporter", 0).getString("queue", null)));

        JSONArray bugs = call("GET", "https://service.example/api/bugs", null).getJSONArray("bugs");
        JSONObject sent = null;
        for (int i = 0; i < bugs.length(); i++) {
            if (bugs.getJSONObject(i).getString("message").startsWith(tag)) sent = bugs.getJSONObject(i);
        }
        // The storage path in the message must arrive replaced by <path>, and the source label
        // must arrive unchanged.
        assertEquals(tag + " <path>", sent.getString("message"));
        assertEquals("audio.play", sent.getString("source"));
    }
}
