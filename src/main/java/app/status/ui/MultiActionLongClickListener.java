/*
 * Handles long presses for two lists, chosen by an integer kind. Kind 0 forces a ten-second
 * countdown on a studio folder that has repeat turned on and saves the new expiry time. Any other
 * kind shares every media file inside a favourites folder through the system chooser, with one
 * stream for one file and a list for several. Both branches consume the press.
 */
package app.status.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.media.FavoritesFragment;
import app.media.FileRecord;
import app.media.MediaFileFilter;
import app.media.MediaListAdapter;
import app.media.StudioFragment;
import app.util.ToastHelper;

import com.belvifen.mifistatut.Models.StudioFolder;

import java.io.File;
import java.util.ArrayList;

public final class MultiActionLongClickListener implements View.OnLongClickListener {
    public final Object context;
    public final RecyclerView.Adapter holder;
    public final Object extra;
    public final int kind;

    public MultiActionLongClickListener(RecyclerView.Adapter holder, Object context, Object extra, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.context = context;
        this.extra = extra;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                StudioAdapter studioAdapter = (StudioAdapter) this.holder;
                StudioFolder folder = (StudioFolder) this.context;
                FolderViewHolder viewHolder = (FolderViewHolder) this.extra;
                studioAdapter.getClass();
                // The countdown is forced only for repeating folders; otherwise the user is told
                // to turn repeat on first.
                if (folder.isRepeat()) {
                    // The expiry is set ten seconds from now and saved before the countdown
                    // starts, so the stored folders and the running timer show the same deadline.
                    long currentTimeMillis = System.currentTimeMillis() + 10000;
                    folder.setExpirationTimeMs(currentTimeMillis);
                    StudioFragment studioFragment = (StudioFragment) studioAdapter.callback;
                    studioFragment.saveFolders();
                    viewHolder.startCountdown(folder, 10000L, studioFragment);
                    ToastHelper.show("⏳ Compte à rebours forcé à 10s", studioAdapter.context, 0);
                } else {
                    ToastHelper.show("Activez Repeat pour lancer le minuteur !", studioAdapter.context, 0);
                }
                return true;
            default:
                MediaListAdapter mediaListAdapter = (MediaListAdapter) this.holder;
                Context context = (Context) this.context;
                FileRecord item = (FileRecord) this.extra;
                FavoritesFragment favoritesFragment = (FavoritesFragment) mediaListAdapter.owner;
                int initialCount = FavoritesFragment.INITIAL_COUNT;
                favoritesFragment.getClass();
                // listFiles returns null when the folder cannot be read; a null result and an
                // empty result both lead to the empty-folder toast.
                File[] allMediaFiles = item.parent.listFiles((new MediaFileFilter(3)));
                if (allMediaFiles != null && allMediaFiles.length != 0) {
                    try {
                        ArrayList<Uri> uris = new ArrayList<>();
                        boolean isVideo = false;
                        boolean isImage = false;
                        for (File file : allMediaFiles) {
                            // The authority is the package name plus ".provider"; the files are
                            // shared as content URIs from that provider.
                            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                            uris.add(contentUri);
                            // Only a lowercase ".mp4" ending counts as video; every other matched
                            // file counts as an image.
                            if (file.getName().toLowerCase().endsWith(".mp4")) isVideo = true;
                            else isImage = true;
                        }
                        Intent shareIntent = new Intent(uris.size() == 1 ? "android.intent.action.SEND" : "android.intent.action.SEND_MULTIPLE");
                        shareIntent.setType(isVideo && isImage ? "*/*" : (isVideo ? "video/*" : "image/*"));
                        if (uris.size() == 1) {
                            shareIntent.putExtra("android.intent.extra.STREAM", uris.get(0));
                        } else {
                            shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                        }
                        // Flag 1 grants the receiving app read access to the content URIs.
                        shareIntent.addFlags(1);
                        favoritesFragment.startActivity(Intent.createChooser(shareIntent, "Envoyer « " + item.name + " »"));
                    } catch (Exception e) {
                        ToastHelper.show("Impossible d'envoyer ce dossier.", context, 0);
                    }
                } else {
                    Toast.makeText(context, "Ce dossier est vide.", 0).show();
                }
                return true;
        }
    }
}
