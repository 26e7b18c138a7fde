/*
 * Robolectric tests that drive StudioFragment through its own views, dialogs and executor, then
 * check what it wrote to the "StudioPrefs" preferences, the studio_media directory, started
 * intents, alarms and notifications. Each test seeds folder JSON with saveFolders and attaches the
 * fragment with start. It then uses drain and idle so background copies and posted UI work finish
 * before asserting. Cards are reached through card, which forces a layout so the list binds its
 * rows, and dialog buttons are found by their visible text with find.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.status.ui.FolderMediaAdapter;

import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.StoryViewerActivity;
import com.belvifen.mifistatut.Utils.StatusRepeatReceiver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Studio folders (list, create from picked media, send and repeat, delete, details). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StudioFragmentTest {
    /**
     * Application context shared by the fixtures; the preferences and files it reaches are the
     * ones the fragment reads and writes.
     */
    private Context ctx;
    private File mediaDir;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Media fixtures go in the same studio_media folder the fragment copies picked files into,
        // so assertions can compare paths by prefix.
        mediaDir = new File(ctx.getFilesDir(), "studio_media");
        mediaDir.mkdirs();
    }

    /**
     * Writes a four-byte file and returns it; concatenating the returned File into the seeded JSON
     * inserts its path, which is what the fragment will read.
     */
    private File media(String name) throws Exception {
        File f = new File(mediaDir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return f;
    }

    /**
     * commit rather than apply, so the JSON is on disk before start makes the fragment load it.
     */
    private void saveFolders(String json) {
        ctx.getSharedPreferences("StudioPrefs", 0).edit().putString("folders_data", json).commit();
    }

    /**
     * Falls back to "[]" so a fragment that never saved reads as zero folders instead of failing
     * to parse.
     */
    private JSONArray savedFolders() throws Exception {
        return new JSONArray(ctx.getSharedPreferences("StudioPrefs", 0).getString("folders_data", "[]"));
    }

    private StudioFragment start() {
        // The host needs only a content container; commitNow adds the fragment synchronously, so
        // its view exists when start returns.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StudioFragment f = new StudioFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // Runs tasks the fragment posted while loading, such as list updates, before the test
        // reads its state.
        idle();
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Blocks on an empty task submitted to the fragment's executor, then idles the main looper so
     * results posted back by the background work are applied; tests call it after any action that
     * hands work to that executor.
     */
    private static void drain(StudioFragment f) throws Exception {
        f.executor.submit(() -> { }).get();
        idle();
    }

    private static View card(StudioFragment f, int position) {
        RecyclerView rv = f.getView().findViewById(R.id.recyclerViewStudio);
        // RecyclerView creates and binds view holders only during layout, so without this measure
        // and layout findViewHolderForAdapterPosition would return null; 4000 px of height leaves
        // room for every row the tests seed.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; contentEquals
     * compares a styled CharSequence by its characters. It returns null when nothing matches, so a
     * wrong label surfaces as a NullPointerException at the click.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void savedFoldersShowAsCardsFollowedByTheAddCard() throws Exception {
        // Two folders: one holding a single media file, and one empty repeating folder.
        saveFolders("[{\"id\":1,\"name\":\"Matin\",\"repeat\":false,\"images\":[\"" + media("a.jpg") + "\"]},"
                + "{\"id\":2,\"name\":\"Soir\",\"repeat\":true,\"images\":[]}]");
        StudioFragment f = start();
        assertEquals(2, f.folders.size());
        // Two folder cards plus one trailing add card give three items; view type 1 at position 2
        // marks that add card.
        assertEquals(3, f.folderAdapter.getItemCount());
        assertEquals("Matin", ((TextView) card(f, 0).findViewById(R.id.etFolderName)).getText().toString());
        assertEquals("1 Média(s)", ((TextView) card(f, 0).findViewById(R.id.tvFolderMeta)).getText().toString());
        assertEquals(1, f.folderAdapter.getItemViewType(2));
    }

    @Test
    public void pickedImagesAreCopiedAndBecomeANewFolder() throws Exception {
        StudioFragment f = start();
        // The shadow content resolver serves these URIs with 2 and 1 bytes, so each copy can be
        // identified by its size.
        Uri a = Uri.parse("content://media/external/images/media/1");
        Uri b = Uri.parse("content://media/external/images/media/2");
        shadowOf(ctx.getContentResolver()).registerInputStream(a, new ByteArrayInputStream(new byte[]{9, 9}));
        shadowOf(ctx.getContentResolver()).registerInputStream(b, new ByteArrayInputStream(new byte[]{8}));
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("m", a);
        clip.addItem(new ClipData.Item(b));
        data.setClipData(clip);
        // Feeds the picker result straight to ResultHandler with a two-item clip, the shape a
        // multi-item pick returns.
        new ResultHandler(f, 1).onActivityResult(new ActivityResult(Activity.RESULT_OK, data));
        drain(f);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The folder is saved only once the creation sheet's "Créer" button is clicked.
        find(sheet.getWindow().getDecorView(), "Créer").performClick();
        idle();
        JSONArray folders = savedFolders();
        assertEquals(1, folders.length());
        assertEquals(StudioFragment.defaultFolderName(), folders.getJSONObject(0).getString("name"));
        JSONArray images = folders.getJSONObject(0).getJSONArray("images");
        assertEquals(2, images.length());
        assertTrue(images.getString(0).startsWith(mediaDir.getAbsolutePath()));
        // The first copy is two bytes long, the size registered for the first URI, which ties it
        // to the first picked item.
        assertEquals(2, new File(images.getString(0)).length());
    }

    @Test
    public void unreadableVideoIsSkippedWithOneAlert() throws Exception {
        StudioFragment f = start();
        Uri v = Uri.parse("content://media/external/video/media/7");
        // A one-byte stream at a video URI, which the test expects the fragment to reject as
        // unreadable.
        shadowOf(ctx.getContentResolver()).registerInputStream(v, new ByteArrayInputStream(new byte[]{0}));
        new ResultHandler(f, 1).onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent().setData(v)));
        drain(f);
        // processing must be back to false after the failed import, and one alert names the video
        // by its 1-based number.
        assertFalse(f.processing);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Vidéo 1 : Cette vidéo est introuvable"));
        assertEquals(0, savedFolders().length());
    }

    @Test
    public void sendingARepeatingFolderSharesItsMediaAndSetsTheReminder() throws Exception {
        File img = media("s.jpg");
        saveFolders("[{\"id\":5,\"name\":\"Promo\",\"repeat\":true,\"images\":[\"" + img + "\"]}]");
        StudioFragment f = start();
        card(f, 0).findViewById(R.id.btnSendFolder).performClick();
        Intent chooser = shadowOf(f.requireActivity()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        long expiry = savedFolders().getJSONObject(0).getLong("expirationTimeMs");
        // 86,000,000 ms is a little under the 86,400,000 ms in a day, leaving slack for time spent
        // between the send and this check while still requiring about a day ahead.
        assertTrue(expiry > System.currentTimeMillis() + 86_000_000L);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 86_000_000L);
        // The alarm's broadcast posts the reminder for this folder.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new StatusRepeatReceiver().onReceive(ctx, fired);
        // The notification id is the folder id, 5, so each folder's reminder can be looked up
        // separately.
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals("REPEAT_CHANNEL", n.getChannelId());
        assertEquals("Le statut 'Promo' a expiré. Souhaitez-vous le remettre ?", shadowOf(n).getContentText());
    }

    @Test
    public void sendingAnEmptyFolderOnlySaysSo() {
        saveFolders("[{\"id\":6,\"name\":\"Vide\",\"repeat\":false,\"images\":[]}]");
        StudioFragment f = start();
        // No chooser should start for an empty folder; the toast alone reports it.
        card(f, 0).findViewById(R.id.btnSendFolder).performClick();
        assertEquals("Le dossier est vide", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnARepeatingFolderRunsTheTenSecondCountdown() throws Exception {
        saveFolders("[{\"id\":8,\"name\":\"Flash\",\"repeat\":true,\"images\":[]}]");
        StudioFragment f = start();
        View card = card(f, 0);
        card.performLongClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.tvCountdown).getVisibility());
        // Eleven seconds passes the ten-second countdown with a second to spare; the expiry
        // notification then sits under folder id 8 and expirationTimeMs is stored as 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        assertEquals("Statuts expirés ⏳", shadowOf(n).getContentTitle());
        assertEquals(0L, savedFolders().getJSONObject(0).getLong("expirationTimeMs"));
    }

    @Test
    public void deletingAFolderDropsItAndTheMediaNoOtherFolderUses() throws Exception {
        // own.jpg belongs only to folder A, while shared.jpg is also listed in folder B.
        File own = media("own.jpg");
        File shared = media("shared.jpg");
        saveFolders("[{\"id\":1,\"name\":\"A\",\"repeat\":false,\"images\":[\"" + own + "\",\"" + shared + "\"]},"
                + "{\"id\":2,\"name\":\"B\",\"repeat\":false,\"images\":[\"" + shared + "\"]}]");
        StudioFragment f = start();
        card(f, 0).findViewById(R.id.btnDeleteFolder).performClick();
        // File deletion runs on the executor, so drain before checking the disk.
        drain(f);
        JSONArray folders = savedFolders();
        assertEquals(1, folders.length());
        assertEquals("B", folders.getJSONObject(0).getString("name"));
        assertFalse(own.exists());
        // shared.jpg survives because folder B still references it.
        assertTrue(shared.exists());
    }

    @Test
    public void aSelectedMediaStaysSelectedWhenDraggedElsewhere() throws Exception {
        saveFolders("[{\"id\":4,\"name\":\"Tri\",\"repeat\":false,\"images\":[\"" + media("x.jpg") + "\",\"" + media("y.jpg") + "\"]}]");
        StudioFragment f = start();
        card(f, 0).performClick();
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerFolderDetails);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        FolderMediaAdapter adapter = (FolderMediaAdapter) grid.getAdapter();
        // Position 0 (x.jpg) is marked selected before the drag moves it to position 1.
        adapter.selectedPositions.add(0);
        new FolderDragCallback(f, f.folders.get(0), adapter, null, 0)
                .onMove(grid, grid.findViewHolderForAdapterPosition(0), grid.findViewHolderForAdapterPosition(1));
        assertTrue(f.folders.get(0).getImages().get(1).endsWith("x.jpg"));
        // The selection follows the moved item, so {0} becomes {1}, and the folder's image list
        // now has x.jpg second.
        assertEquals(java.util.Set.of(1), adapter.selectedPositions);
    }

    @Test
    public void folderDetailsOpenTheStoryViewerOnTheTappedMedia() throws Exception {
        File one = media("1.jpg");
        // The details grid is expected to show the "part2of2" suffix in this name as the chain
        // number "2/2".
        File two = media("mifi_cut_1_part2of2.mp4");
        saveFolders("[{\"id\":3,\"name\":\"Suite\",\"repeat\":false,\"images\":[\"" + one + "\",\"" + two + "\"]}]");
        StudioFragment f = start();
        card(f, 0).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Suite", ((TextView) details.findViewById(R.id.tvFolderDetailsTitle)).getText().toString());
        RecyclerView grid = details.findViewById(R.id.recyclerFolderDetails);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        // Position 1 holds the second file in folder order.
        RecyclerView.ViewHolder part = grid.findViewHolderForAdapterPosition(1);
        assertEquals("2/2", ((TextView) part.itemView.findViewById(R.id.tvChainNumber)).getText().toString());
        part.itemView.performClick();
        Intent viewer = shadowOf(f.requireActivity()).getNextStartedActivity();
        assertEquals(StoryViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // START_INDEX is the tapped position and MEDIA_LIST carries the folder's absolute paths in
        // order, so index 1 is the .mp4.
        assertEquals(1, viewer.getIntExtra("START_INDEX", -1));
        ArrayList<String> list = viewer.getStringArrayListExtra("MEDIA_LIST");
        assertEquals(two.getAbsolutePath(), list.get(1));
    }
}
