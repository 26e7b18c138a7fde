package app.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Click listener whose mode picks the action; the owner is the screen that set it.
 * 7: the About screen's email card opens the mail app.
 * 8: the Studio add card picks media for a new folder.
 * 10, 11: the back row of the expired zone / favorites on their own screen closes it.
 * 14: the story viewer's share button sends the item on screen.
 */
public final class ActionListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public ActionListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 7: {
                Activity activity = (Activity) owner;
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getTitle());
                try {
                    activity.startActivity(intent);
                } catch (Exception ignored) {
                    // No mail app: nothing to open.
                }
                break;
            }
            case 8: {
                // Studio "add" card: pick media for a new folder.
                app.status.ui.StudioAdapter adapter = (app.status.ui.StudioAdapter) owner;
                app.media.StudioFragment fragment = (app.media.StudioFragment) adapter.callback;
                fragment.pendingFolder = null;
                fragment.launchGalleryPicker();
                break;
            }
            case 10:
            case 11: {
                // "‹ Retour" of a section shown on its own screen (expired zone, favorites):
                // closes that screen.
                Activity host = ((androidx.fragment.app.Fragment) owner).getActivity();
                if (host != null) host.finish();
                break;
            }
            case 14: {
                // Story viewer share button: sends the item on screen.
                com.belvifen.mifistatut.StoryViewerActivity activity = (com.belvifen.mifistatut.StoryViewerActivity) owner;
                String item = activity.mediaList.get(activity.currentIndex);
                Uri uri = item.startsWith("content://") ? Uri.parse(item)
                        : androidx.core.content.FileProvider.getUriForFile(activity,
                                activity.getPackageName() + ".provider", new java.io.File(item));
                boolean video = item.toLowerCase().endsWith(".mp4") || item.toLowerCase().contains("video");
                Intent send = new Intent(Intent.ACTION_SEND).setType(video ? "video/*" : "image/*")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivity(Intent.createChooser(send, app.main.Strings.translate("Partager le statut via…")));
                } catch (Exception ignored) {
                    // No app to share with.
                }
                break;
            }
            default:
                break;
        }
    }
}
