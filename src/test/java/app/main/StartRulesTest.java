/*
 * Robolectric tests for the rules the app start relies on. They cover the free download quota and
 * the roughly 12-hour pause after it runs out, and show that subscribers are exempt. They check
 * that the language choice survives a re-init and is applied to a view's locale and texts. They
 * also test the subscription store's fallback to plain preferences when the keystore is
 * unavailable, and how push JSON is parsed into a message array.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the start rests on: free quota with its 12 h pause, language, push data. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void freeQuotaThenTwelveHourPause() {
        // Using 2 of the quota leaves FREE_QUOTA - 2 for both the remaining count and the free
        // limit, and starts no pause.
        AccountLimits.consume(activity, 2);
        assertEquals(AccountLimits.FREE_QUOTA - 2, AccountLimits.remainingDownloads(activity));
        assertEquals(AccountLimits.FREE_QUOTA - 2, AccountLimits.getFreeLimit(activity));
        assertEquals(0L, AccountLimits.pauseRemaining(activity));

        // Consuming a full quota on top of the 2 already used empties it, and reaching zero starts
        // the pause.
        AccountLimits.consume(activity, AccountLimits.FREE_QUOTA);
        assertEquals(0, AccountLimits.remainingDownloads(activity));
        long pause = AccountLimits.pauseRemaining(activity);
        // The lower bound allows up to one minute of elapsed time below the full 12 × 3600000 ms.
        assertTrue(pause > 12 * 3600000L - 60000L && pause <= 12 * 3600000L);
        // More use during the pause does not push its end further.
        AccountLimits.consume(activity, 1);
        assertTrue(AccountLimits.pauseRemaining(activity) <= pause);

        // Once the pause is over the quota is whole again.
        activity.getSharedPreferences("free_quota", Context.MODE_PRIVATE).edit()
                .putLong("pause_until", System.currentTimeMillis() - 1).commit();
        assertEquals(AccountLimits.FREE_QUOTA, AccountLimits.remainingDownloads(activity));
        assertEquals(0L, AccountLimits.pauseRemaining(activity));
    }

    @Test
    public void subscribersHaveNoQuota() {
        AccessManager.activateSubscription(activity, "ws-abcd-efgh");
        AccountLimits.consume(activity, AccountLimits.FREE_QUOTA + 3);
        // With an active subscription, consumption leaves the full quota and no pause.
        assertEquals(AccountLimits.FREE_QUOTA, AccountLimits.remainingDownloads(activity));
        assertEquals(0L, AccountLimits.pauseRemaining(activity));
    }

    @Test
    public void languageChoiceIsKeptAndAppliedOnResume() {
        Strings.init(RuntimeEnvironment.getApplication());
        Strings.setLanguage("en");
        // The second init reads the stored choice back, which shows it was saved and not only held
        // in memory.
        Strings.init(RuntimeEnvironment.getApplication());
        assertEquals("en", Strings.getLanguage());
        Strings.applyLocale(activity.getWindow().getDecorView());
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        Strings.setLanguage("fr");
        Strings.applyLocale(activity.getWindow().getDecorView());
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Auto follows the phone.
        Strings.setLanguage("");
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0), Strings.currentLocale());
        // On a French phone, Auto keeps the French texts.
        assertEquals("Menu Principal", Strings.localize("Menu Principal"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void autoOnAnEnglishPhoneShowsEnglishAndKeepsTheFrenchOnTheView() {
        Strings.init(RuntimeEnvironment.getApplication());
        Strings.setLanguage("");
        assertEquals("Main Menu", Strings.translate("Menu Principal"));
        // A text with no translation comes back unchanged.
        assertEquals("Texte sans traduction", Strings.translate("Texte sans traduction"));

        TextView label = new TextView(activity);
        label.setText("Annuler");
        activity.setContentView(label);
        Strings.applyLocale(activity.getWindow().getDecorView());
        assertEquals("Cancel", label.getText().toString());
        // A text the code sets later is taken up; French comes back from the view.
        label.setText("Fermer");
        Strings.applyLocale(activity.getWindow().getDecorView());
        assertEquals("Close", label.getText().toString());
        Strings.setLanguage("fr");
        Strings.applyLocale(activity.getWindow().getDecorView());
        assertEquals("Fermer", label.getText().toString());
        // Setting the language back to automatic keeps this static choice from carrying into later
        // tests.
        Strings.setLanguage("");
    }

    @Test
    public void subscriptionStoreKeepsPlainValuesWhenNoKeystoreEncrypts() {
        // This host has no Android keystore: the encrypted file cannot open, nothing is lost and
        // the next read tries again.
        Context app = RuntimeEnvironment.getApplication();
        // The cache is cleared so the next reads go to the store instead of an earlier test's
        // cached instance.
        SubscriptionPrefs.cache.clear();
        app.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("sub_active", true).putString("sub_code", "WS-ABCD-EFGH").commit();
        assertTrue(AccessManager.isSubscriptionActive(app));
        assertEquals("WS-ABCD-EFGH", AccessManager.getSubCode(app));
        assertTrue(SubscriptionPrefs.cache.isEmpty());
        AccessManager.deactivateSubscription(app);
        // Deactivation removes sub_code from the plain preferences file, the same file the values
        // were read from.
        assertNull(app.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE).getString("sub_code", null));
    }

    @Test
    public void pushDataGivesItsMessagesOrNothing() {
        JsonArray messages = PushHelper.parseMessages("{\"messages\":[{\"id\":\"a\",\"type\":2,\"active\":true}]}");
        assertEquals(1, messages.size());
        assertEquals(2, messages.get(0).getAsJsonObject().get("type").getAsInt());
        // An empty string, JSON without a messages key and text that is not JSON each give null
        // rather than an empty array.
        assertNull(PushHelper.parseMessages(""));
        assertNull(PushHelper.parseMessages("{\"other\":[]}"));
        assertNull(PushHelper.parseMessages("pas du json"));
    }
}
