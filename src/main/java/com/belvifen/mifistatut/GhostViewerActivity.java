package com.belvifen.mifistatut;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import app.main.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lecteur : crée une copie du fichier dans le cache privé de l'app,
 * puis affiche cette copie (vidéo ou image).
 */
public class GhostViewerActivity extends AppCompatActivity {

    private static final String TAG = "GhostViewer";

    public StyledPlayerView playerView;
    public ImageView        imageView;
    public ExoPlayer        exoPlayer;
    public File             ghostFile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghost_viewer);

        playerView = findViewById(R.id.ghostPlayerView);
        imageView  = findViewById(R.id.ghostImageView);

        // file_path is required and the activity closes without it. is_video defaults to false,
        // which shows the file as an image.
        String filePath = getIntent().getStringExtra("file_path");
        boolean isVideo = getIntent().getBooleanExtra("is_video", false);

        if (filePath == null) {
            finish();
            return;
        }

        // Copier le fichier dans le cache privé à l'arrivée dans l'activité.
        // The copy runs on a background thread, so a large file or a slow provider does not block
        // the screen; the result is shown on the main thread.
        new Thread(() -> {
            File copy;
            try {
                // The copy is made before anything is displayed. If it fails, a toast is shown and
                // the activity closes without playing anything.
                copy = copyToCache(filePath, isVideo);
            } catch (Exception e) {
                Log.e(TAG, "Impossible de créer la copie ghost : " + e.getMessage(), e);
                runOnUiThread(() -> {
                    Toast.makeText(
                            this,
                            Strings.localize("Ce statut ne peut pas être ouvert pour le moment."),
                            Toast.LENGTH_SHORT
                    ).show();
                    finish();
                });
                return;
            }
            runOnUiThread(() -> {
                // A copy made after the screen was left is deleted instead of shown.
                if (isDestroyed()) {
                    copy.delete();
                    return;
                }
                ghostFile = copy;

                if (isVideo) {
                    playerView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);

                    // Construction du lecteur (une seule fois par builder)
                    exoPlayer = new ExoPlayer.Builder(this).build();
                    playerView.setPlayer(exoPlayer);

                    Uri ghostUri = Uri.fromFile(ghostFile);
                    MediaItem.Builder itemBuilder = new MediaItem.Builder();
                    itemBuilder.setUri(ghostUri);
                    MediaItem mediaItem = itemBuilder.build();

                    // Remplacement de la playlist par ce seul média
                    exoPlayer.setMediaItem(mediaItem);

                    // prepare() comes after the list is set, so it prepares the cached copy.
                    exoPlayer.prepare();

                    // Lecture
                    // Playback starts only as far as audio focus allows.
                    exoPlayer.play();
                } else {
                    playerView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // The image is loaded from the cached copy, not from file_path.
                    Glide.with(this).load(ghostFile).into(imageView);
                }
            });
        }).start();
    }

    /**
     * Copie le fichier source dans le cache privé de l'app.
     * Lève IOException si la copie échoue — l'appelant gère l'erreur.
     * Supporte les URI content:// et les chemins absolus.
     */
    public final File copyToCache(String sourcePath, boolean isVideo) throws IOException {
        // The extension comes only from isVideo, not from the source. The name depends only on the
        // current milliseconds.
        String ext = isVideo ? ".mp4" : ".jpg";
        File dest = new File(getCacheDir(), "ghost_" + System.currentTimeMillis() + ext);

        InputStream input;
        if (sourcePath.startsWith("content://")) {
            // URI content://
            Uri sourceUri = Uri.parse(sourcePath);
            input = getContentResolver().openInputStream(sourceUri);
            if (input == null) {
                throw new IOException("openInputStream a retourné null pour " + sourcePath);
            }
        } else {
            // Chemin absolu
            File source = new File(sourcePath);
            if (!source.exists()) {
                throw new IOException(Strings.localize("Fichier introuvable : ") + sourcePath);
            }
            input = new FileInputStream(source);
        }

        // Both streams are closed even when reading or writing throws. The IOException then
        // reaches the copy thread in onCreate, which closes the activity.
        try (InputStream in = input; FileOutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            // read blocks until at least one byte arrives or the stream ends, so the loop ends
            // only at end of stream.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
        }
        return dest;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The release steps run only while a player exists. Setting exoPlayer to null at the end
        // makes a second pass skip them.
        ExoPlayer player = exoPlayer;
        if (player != null) {
            // Libération du lecteur
            player.release();
            exoPlayer = null;
        }
        // Supprimer la copie ghost en quittant
        if (ghostFile != null && ghostFile.exists()) {
            // Vérification de sécurité : le fichier doit être dans le cache privé
            String cachePath = getCacheDir().getAbsolutePath();
            // Only a file whose path starts with the cache directory path is deleted. Any other
            // file is left in place.
            if (ghostFile.getAbsolutePath().startsWith(cachePath)) {
                boolean deleted = ghostFile.delete();
                // A failed delete is only logged, and the copy stays in the cache.
                if (!deleted) {
                    Log.w(TAG, "Impossible de supprimer la copie ghost : "
                            + ghostFile.getAbsolutePath());
                }
            }
        }
    }
}
