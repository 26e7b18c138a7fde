/*
 * Runs under Robolectric as a JUnit test that starts one activity, lets it work for a while, and
 * prints what it shows. launch picks the class from the "activity" property or from the launcher
 * entry and builds the intent with typed extras. It starts the activity through setup, advances
 * the main looper in small steps, then prints the visible view tree and any activity it asked to
 * start, before ending the activity's lifecycle. print walks the decor view recursively, one line
 * per visible view.
 */
package com.belvifen.mifistatut.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * Starts one screen of the app under Robolectric and prints what it shows.
 * -Dactivity=CLASS (default: the manifest's launcher activity),
 * -Dextras=key=value,key2=value2 (string extras; true/false and whole numbers become booleans and ints),
 * -Dseconds=N how long the looper runs (default 5).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivity {

    @Test
    public void launch() throws Exception {
        // An empty or missing "activity" property means the app's launcher activity is resolved
        // from the package manager.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            // The first resolved activity is used, and its name is already fully qualified; if
            // nothing resolves, get(0) throws and the run fails.
            name = found.get(0).activityInfo.name;
            intent = main;
        } else {
            intent = new Intent();
        }
        // A bare class name gets the app package prefixed, e.g. "SplashActivity" becomes
        // "com.belvifen.mifistatut.SplashActivity"; any name with a dot is used as given.
        if (!name.contains(".")) {
            name = "com.belvifen.mifistatut." + name;
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // Example: "pin=1234,dark=true,title=Hi" gives int 1234, boolean true and string "Hi". An
        // empty property splits into one empty string, which the eq check skips.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty key (eq 0) are ignored.
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d{1,9}")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        // setup drives the activity through create, start, resume and making it visible before the
        // looper loop.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        long seconds = Long.parseLong(System.getProperty("seconds", "5"));
        // Each step advances looper time by 100 ms, so the default 5 gives 50 steps and 5 s of
        // simulated time. The 10 ms real sleep per step gives background threads time to post
        // their results.
        for (long t = 0; t < seconds * 10; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Activity shown = controller.get();
        // peek leaves the started intent in place and returns null when nothing was started.
        Intent next = shadowOf(shown).peekNextStartedActivity();
        System.out.println("=== " + cls.getName() + (shown.isFinishing() ? " (finishing)" : ""));
        print(shown.getWindow().getDecorView(), "");
        if (next != null) {
            System.out.println("=== started next: " + next);
        }
        controller.pause().stop().destroy();
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry make the lookup throw; the line is then printed
                // without a name.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each nesting level adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
