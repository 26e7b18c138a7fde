package com.belvifen.mifistatut;

import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.d_2;

import analytics.EventCollector;
import analytics.PlaybackController;

import checks.ActivityUtils;

import com.bumptech.glide.b_2;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.common.collect.r2_2;
import com.google.common.collect.x0_2;

import cues.CueSet;

import errors.DialogDismissListener2;

import events.PlayerEventAction;

import app.holder.BaseActivity;

import media.MediaInput;
import media.ShuffleOrdering;
import media.SourceTimeline;

import metering.FileAdapter;
import metering.ThroughputMeter;

import platform.PlatformUtil;
import platform.PlayerLog;
import platform.PostHandler;

import playback.EventListener;
import playback.HolderSnapshot;
import playback.LibraryInfo;
import playback.MediaEntry;
import playback.PlaybackState;
import playback.PlayerBuilder;
import playback.QueueTimeline;
import playback.SourceHolder;
import playback.SourceListUpdate;
import playback.VideoPlayerCore;

import app.main.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/**
 * Lecteur : crée une copie du fichier dans le cache privé de l'app,
 * puis affiche cette copie (vidéo ou image).
 */
public class GhostViewerActivity extends BaseActivity {

    private static final String TAG = "GhostViewer";

    public StyledPlayerView playerView;
    public ImageView        imageView;
    public VideoPlayerCore exoPlayer;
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
        try {
            // The copy is made before anything is displayed. If it fails, a toast is shown and the
            // activity closes without playing anything.
            ghostFile = copyToCache(filePath, isVideo);
        } catch (Exception e) {
            Log.e(TAG, "Impossible de créer la copie ghost : " + e.getMessage(), e);
            Toast.makeText(
                    this,
                    Strings.localize("Ce statut ne peut pas être ouvert pour le moment."),
                    Toast.LENGTH_SHORT
            ).show();
            finish();
            return;
        }

        if (isVideo) {
            playerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            // Construction du lecteur (une seule fois par builder)
            PlayerBuilder builder = new PlayerBuilder(this);
            // A builder may build only once. The flag is set right after the check, so a second
            // build with the same builder would fail.
            ActivityUtils.checkState(!builder.buildCalled);
            builder.buildCalled = true;
            exoPlayer = new VideoPlayerCore(builder);
            playerView.setPlayer(exoPlayer);

            Uri ghostUri = Uri.fromFile(ghostFile);
            EventListener itemBuilder = new EventListener();
            itemBuilder.uri = ghostUri;
            MediaEntry mediaItem = itemBuilder.build();

            // Remplacement de la playlist par ce seul média
            VideoPlayerCore player = exoPlayer;
            // A one-item list that replaces the whole playlist.
            r2_2 mediaItems = x0_2.s(mediaItem);
            player.verifyApplicationThread();
            ArrayList mediaSources = new ArrayList<>();
            for (int i = 0; i < mediaItems.B; i++) {
                MediaEntry item = (MediaEntry) mediaItems.get(i);
                mediaSources.add(player.mediaSourceFactory.createMediaSource(item));
            }
            player.verifyApplicationThread();
            player.windowIndexOf(player.currentState);
            player.currentPosition();
            player.pendingOperationAcks++;
            ArrayList snapshots = player.holderSnapshots;
            if (!snapshots.isEmpty()) {
                int size = snapshots.size();
                // Removing from the end keeps the remaining indices from shifting during the loop.
                for (int i = size - 1; i >= 0; i--) {
                    snapshots.remove(i);
                }
                // Retire les anciens index de l'ordre aléatoire
                ShuffleOrdering oldOrder = player.shuffleOrder;
                // Every removed index 0..size-1 must appear once in shuffled. Example: size 2 and
                // shuffled [3,0,2,1] drop 0 and 1, then 3→1 and 2→0, giving [1,0]. Negative
                // entries are kept unchanged.
                int removedCount = size + 0;
                int[] shuffled = oldOrder.shuffled;
                int[] remaining = new int[shuffled.length - removedCount];
                int skipped = 0;
                for (int j = 0; j < shuffled.length; j++) {
                    int index = shuffled[j];
                    if (index >= 0 && index < size) {
                        skipped++;
                    } else {
                        int target = j - skipped;
                        if (index >= 0) {
                            index -= removedCount;
                        }
                        remaining[target] = index;
                    }
                }
                // The new Random is seeded from the old order's generator, so the new order still
                // derives from the old sequence.
                long seed = oldOrder.random.nextLong();
                Random random = new Random(seed);
                player.shuffleOrder = new ShuffleOrdering(remaining, random);
            }
            ArrayList holders = new ArrayList<>();
            for (int i = 0; i < mediaSources.size(); i++) {
                MediaInput source = (MediaInput) mediaSources.get(i);
                boolean lazy = player.useLazyPreparation;
                SourceHolder holder = new SourceHolder(source, lazy);
                holders.add(holder);
                Object uid = holder.uid;
                SourceTimeline sourceTimeline = holder.mediaSource.timeline;
                // Snapshot i matches holder i, because both lists are filled in the same loop.
                snapshots.add(i + 0, new HolderSnapshot(sourceTimeline, uid));
            }
            player.shuffleOrder = player.shuffleOrder.withInserted(holders.size());
            QueueTimeline timeline = new QueueTimeline(snapshots, player.shuffleOrder);
            boolean empty = timeline.isEmpty();
            int windowCount = timeline.windowCount;
            if (!empty && -1 >= windowCount) {
                throw new DialogDismissListener2(timeline);
            }
            int startIndex = timeline.getFirstWindowIndex(player.shuffleEnabled);
            PlaybackState masked = player.maskTimelineAndPosition(player.currentState, timeline,
                    player.maskPositionOrPeriod(timeline, startIndex, -9223372036854775807L));
            int status = masked.status;
            // In ExoPlayer's numbering, 1 is idle, 2 buffering and 4 ended. Idle is kept.
            // Otherwise the state is buffering when the start window exists, and ended when it
            // does not.
            if (startIndex != -1 && status != 1) {
                if (!timeline.isEmpty() && startIndex < windowCount) {
                    status = 2;
                } else {
                    status = 4;
                }
            }
            PlaybackState newState = masked.copyWithStatus(status);
            long startPositionMs = PlatformUtil.usToMs(-9223372036854775807L);
            ShuffleOrdering order = player.shuffleOrder;
            // The new source list goes to the internal player as a handler message. The public
            // state below is updated right away without waiting for it.
            player.internalPlayer.handler.obtainMessage(17,
                    new SourceListUpdate(holders, order, startIndex, startPositionMs)).sendToTarget();
            player.updatePlaybackInfo(newState, 0, 1,
                    !player.currentState.periodId.periodUid.equals(newState.periodId.periodUid)
                            && !player.currentState.timeline.isEmpty(),
                    4, player.positionUsOf(newState), -1, false);

            // prepare() comes after the list is set, so it prepares the cached copy.
            exoPlayer.prepare();

            // Lecture
            VideoPlayerCore started = exoPlayer;
            started.verifyApplicationThread();
            // Playback starts only as far as audio focus allows, and the focus answer decides how
            // playWhenReady is set.
            int command = started.audioFocusManager.updateFocus(started.getPlaybackStatus(), true);
            started.updatePlayWhenReady(command, command != 1 ? 2 : 1, true);
        } else {
            playerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // The image is loaded from the cached copy, not from file_path.
            b_2.b(this).c(this).r(ghostFile).J(imageView);
        }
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
        // reaches onCreate, which closes the activity.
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
        VideoPlayerCore player = exoPlayer;
        if (player != null) {
            // Libération du lecteur
            StringBuilder builder = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(player))).append(" [ExoPlayerLib/2.19.1] [")
                    .append(PlatformUtil.deviceInfo).append("] [");
            HashSet registeredModules = LibraryInfo.registeredModules;
            String modules;
            synchronized (LibraryInfo.class) {
                modules = LibraryInfo.registeredModulesString;
            }
            PlayerLog.info("ExoPlayerImpl", builder.append(modules).append("]").toString());
            player.verifyApplicationThread();
            // A separate session AudioTrack is released only below API 21.
            if (PlatformUtil.sdkInt < 21) {
                AudioTrack track = player.sessionAudioTrack;
                if (track != null) {
                    track.release();
                    player.sessionAudioTrack = null;
                }
            }
            player.noisyManager.setEnabled(false);
            player.wakeLockManager.setStayAwake(false);
            player.wifiLockManager.setStayAwake(false);
            player.audioFocusManager.release();
            // When the internal release reports false, the error event must go out before
            // listeners.release() below, or no listener would receive it.
            if (!player.internalPlayer.release()) {
                player.listeners.sendEvent(10, new PlayerEventAction(13));
            }
            player.listeners.release();
            // Drops pending update callbacks so none run after release.
            player.updateHandler.handler.removeCallbacksAndMessages(null);
            ThroughputMeter meter = player.bandwidthMeter;
            EventCollector collector = player.analyticsCollector;
            ((FileAdapter) meter).eventDispatcher.removeListener(collector);
            PlaybackState state = player.currentState;
            if (state.sleepingForOffload) {
                player.currentState = state.withEstimatedPosition();
            }
            PlaybackState idle = player.currentState.copyWithStatus(1);
            player.currentState = idle;
            PlaybackState loading = idle.withLoadingPeriod(idle.periodId);
            player.currentState = loading;
            loading.bufferedPositionUs = loading.positionUs;
            player.currentState.totalBufferedDurationUs = 0L;
            PlaybackController controller = (PlaybackController) player.analyticsCollector;
            PostHandler handler = controller.handler;
            ActivityUtils.checkNotNull(handler);
            handler.post(new d_2(16, controller));
            player.trackSelector.release();
            player.removeSurfaceCallbacks();
            Surface surface = player.ownedSurface;
            if (surface != null) {
                surface.release();
                player.ownedSurface = null;
            }
            player.currentCues = CueSet.EMPTY;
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
