/*
 * Drives a video merge in three hops that reuse one Runnable class. A mode-0 task resolves the
 * chosen paths and posts a mode-1 task to the UI thread. The mode-1 task either starts a
 * three-video analysis on a new thread or hands two paths to VideoJoiner.startMerge. A mode-2 task
 * builds the media3 composition for one or two files and starts the export through
 * VideoJoiner.startSession. Each constructor fixes the mode and stores its arguments in shared
 * Object fields, so what a field holds depends on the mode, and run() casts it back to match.
 */
package app.callbacks;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.VideoCompositorSettings;
import androidx.media3.common.util.Assertions;
import androidx.media3.effect.OverlayEffect;
import androidx.media3.effect.Presentation;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.Transformer;

import com.google.common.collect.ImmutableList;
import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.Utils.MergeKeepAliveService;

import app.main.AlphaFadeFrame;
import app.main.BitmapAnimationSource;
import app.main.DownloadCallback;
import app.main.MergeResult;
import app.main.ScaledProgressListener;
import app.main.Strings;
import app.main.VideoJoiner;
import app.main.VideoMergeTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Video merge steps, chosen by mode:
 *   0 - resolves the real file paths, then posts mode 1 to the UI thread,
 *   1 - starts the two- or three-video merge with a notification callback,
 *   2 - builds the composition and starts the export.
 */
public final class MergeTask implements Runnable {

    public final int          mode;
    public final int          notificationId;
    /**
     * The generic fields are reused per mode. For mode 2, target and firstPath hold the two Files,
     * secondPath the MergeResult, thirdPath the int[] resolution, channel the Context, manager the
     * progress listener and title the output path.
     */
    public final Serializable thirdPath;
    public final Object       target;
    public final Object       secondPath;
    public final Object       channel;
    public final Object       manager;
    public final Object       firstPath;
    public final String       title;
    public final boolean      logo;
    public final int          transition;
    public final int          quality;

    /**
     * Mode 0 keeps the source paths in title, firstPath and secondPath and stores param9 as
     * thirdPath. It pins the notification id to 1001, the transition to 0 and the logo to on.
     * run() resolves title first and firstPath second.
     */
    public MergeTask(MainActivity target, String param4, String param3, String param6,
                           NotificationCompat.Builder notificationBuilder,
                           NotificationManager notificationManager,
                           String param9, int param10) {
        this.mode = 0;
        this.target = target;
        this.title = param4;
        this.firstPath = param3;
        this.secondPath = param6;
        this.channel = notificationBuilder;
        this.manager = notificationManager;
        this.notificationId = 1001;
        this.thirdPath = param9;
        this.transition = 0;
        this.quality = param10;
        this.logo = true;
    }

    /**
     * Mode 1 receives already resolved paths; a non-null path1 marks a three-video merge.
     */
    public MergeTask(MainActivity target, NotificationCompat.Builder notificationBuilder,
                           NotificationManager notificationManager, int notificationId,
                           String param9, String path1, String path2, String path3,
                           int transition, int quality, boolean addLogo) {
        this.mode = 1;
        this.target = target;
        this.channel = notificationBuilder;
        this.manager = notificationManager;
        this.notificationId = notificationId;
        this.title = param9;
        this.firstPath = path1;
        this.secondPath = path2;
        this.thirdPath = path3;
        this.transition = transition;
        this.quality = quality;
        this.logo = addLogo;
    }

    /**
     * The progress listener is later cast to DownloadCallback, so it must implement that type.
     */
    public MergeTask(int notificationId, File target, File firstPath, MergeResult mr,
                           int[] resolution, Context context,
                           int transition, int quality, boolean addLogo,
                           String outPath, ScaledProgressListener progress) {
        this.mode = 2;
        this.notificationId = notificationId;
        this.target = target;
        this.firstPath = firstPath;
        this.secondPath = mr;
        this.thirdPath = resolution;
        this.channel = context;
        this.transition = transition;
        this.quality = quality;
        this.logo = addLogo;
        this.title = outPath;
        this.manager = progress;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity a = (MainActivity) this.target;
                String path1 = (String) this.firstPath;
                String path2 = (String) this.secondPath;
                NotificationCompat.Builder builder = (NotificationCompat.Builder) this.channel;
                NotificationManager manager = (NotificationManager) this.manager;
                int notifId = this.notificationId;
                String param9 = (String) this.thirdPath;
                int param10 = this.transition;
                int param11 = this.quality;
                boolean addLogo = this.logo;
                // resolved1, taken from title, is required; resolved2 and resolved3 are optional.
                String resolved1 = a.resolveRealPath(this.title);
                String resolved2 = a.resolveRealPath(path1);
                // Without a first path the merge is abandoned. The in-progress flag is cleared,
                // the keep-alive service is stopped with any failure to stop ignored, and
                // MainStartupTask mode 6 runs on the UI thread.
                if (resolved1.isEmpty()) {
                    MainActivity.isMergeInProgress = false;
                    Intent intent = new Intent(a.getApplicationContext(), MergeKeepAliveService.class);
                    try { a.getApplicationContext().stopService(intent); } catch (Exception ignore) {}
                    a.runOnUiThread(new MainStartupTask(a, 6));
                    return;
                }

                if (resolved2.isEmpty()) resolved2 = null;
                String resolved3 = path2 != null ? a.resolveRealPath(path2) : "";
                // Empty results become null so mode 1 can test them. A third path is kept only
                // when the second one resolved, so resolved3 is null whenever resolved2 is.
                if (resolved2 == null || resolved3.isEmpty()) resolved3 = null;
                
                // The resolved paths are passed in rotated order, matching how mode 1 reads them:
                // resolved3 becomes path1 (the three-video marker), resolved1 becomes path2 and
                // resolved2 becomes path3.
                a.runOnUiThread(new MergeTask(
                    a, builder, manager, notifId, param9,
                    resolved3, resolved1, resolved2,
                    param10, param11, addLogo));
                break;
            }
            case 1: {
                // Executes on UI thread
                MainActivity a = (MainActivity) this.target;
                NotificationCompat.Builder builder = (NotificationCompat.Builder) this.channel;
                NotificationManager manager = (NotificationManager) this.manager;
                int notifId = this.notificationId;
                String param9 = this.title;
                String path1 = (String) this.firstPath;
                String path2 = (String) this.secondPath;
                String path3 = (String) this.thirdPath;
                int param10 = this.transition;
                int param11 = this.quality;
                boolean addLogo = this.logo;
                MagicFusionCallback callback =
                        new MagicFusionCallback(a, builder, manager, notifId, param9);
                if (path1 != null) {
                    // Three videos: check the files, then analyse and merge on a worker thread
                    Context context = a.getApplicationContext();
                    // In the three-video case the file order is path2, path3, path1, which is
                    // resolved1, resolved2, resolved3 from mode 0.
                    File firstFile = new File(path2);
                    File secondFile = new File(path3);
                    File thirdFile = new File(path1);
                    Log.i("MIFI_MERGE", "=== FUSION 3 VIDÉOS === " + firstFile.getName() + " + "
                            + secondFile.getName() + " + " + thirdFile.getName() + " transition=" + param10
                            + " qualité=" + param11 + " logo=" + addLogo);
                    if (firstFile.exists() && secondFile.exists() && thirdFile.exists()) {
                        // The handler is bound to the main looper, so anything posted through it
                        // runs on the UI thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        int frameMode = VideoJoiner.frameMode;
                        new Thread(new VideoMergeTask(path2, path3, path1, handler, callback, param11, frameMode,
                                context, firstFile, secondFile, thirdFile, param10, addLogo, param9),
                                "VideoRelationAnalyzer3").start();
                    } else {
                        // If any of the three files is missing, no thread starts and the
                        // notification callback gets the failure directly.
                        callback.onException(new Exception(Strings.localize("Fichiers vidéo introuvables.")));
                    }
                } else {
                    // Two-video case: path3 can be null here when the second path did not resolve.
                    VideoJoiner.startMerge(a.getApplicationContext(), path2, path3, param10, param11, addLogo, param9, callback);
                }
                break;
            }
            default: {
                // Mode 2 works only when the stored id equals VideoJoiner.frameMode at run time.
                // Otherwise run() does nothing and no callback is told.
                if (notificationId == VideoJoiner.frameMode) {
                    File firstFile = (File) this.target;
                    File secondFile = (File) this.firstPath;
                    MergeResult mr = (MergeResult) this.secondPath;
                    int[] resolution = (int[]) this.thirdPath;
                    Context context = (Context) this.channel;
                    int transition = this.transition;
                    int quality = this.quality;
                    boolean addLogo = this.logo;
                    String outPath = this.title;
                    DownloadCallback cb = (DownloadCallback) this.manager;
                    // The logged cut is mr.offsetMs only for a type-1 result and 0 otherwise,
                    // matching the clipping rule below.
                    Log.i("MIFI_MERGE", "MONTAGE : premier=" + firstFile.getName()
                            + " second=" + (secondFile != null ? secondFile.getName() : "—")
                            + " coupe " + (mr != null && mr.type == 1 ? mr.offsetMs : 0L) + "ms au début du second"
                            + " cible=" + (resolution != null ? resolution[0] + "x" + resolution[1] : "auto"));
                    try {
                        // Effects applied to every item: target size and optional logo
                        ArrayList effects = new ArrayList<>();
                        // Scaling takes the first match. An explicit resolution wins; otherwise
                        // quality 0 or 3 gives a 480 px height and quality 1 gives 720. Any other
                        // quality adds no scale effect. Example: with resolution null and quality
                        // 1, the list gets one effect, height 720.
                        if (resolution != null) {
                            effects.add(Presentation.createForWidthAndHeight(resolution[0], resolution[1], Presentation.LAYOUT_SCALE_TO_FIT));
                        } else if (quality == 0 || quality == 3) {
                            effects.add(Presentation.createForHeight(480));
                        } else if (quality == 1) {
                            effects.add(Presentation.createForHeight(720));
                        }
                        if (addLogo) {
                            Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.back);
                            // If the logo drawable fails to decode, the merge goes on without it.
                            if (logoBitmap != null) {
                                effects.add(new OverlayEffect(ImmutableList.of(new BitmapAnimationSource(logoBitmap))));
                            }
                        }
                        MediaItem.Builder mediaItem1Builder = new MediaItem.Builder();
                        mediaItem1Builder.setUri(Uri.fromFile(firstFile));
                        MediaItem mediaItem1 = mediaItem1Builder.build();
                        ImmutableList emptyList = ImmutableList.of();
                        Effects videoEffects1 = new Effects(emptyList, ImmutableList.copyOf(effects));
                        EditedMediaItem emi1 = new EditedMediaItem.Builder(mediaItem1)
                                .setEffects(videoEffects1).build();
                        ArrayList listEsa = new ArrayList<>();
                        listEsa.add(emi1);
                        // The second item is added only when both the file and the MergeResult are
                        // present; otherwise a single-item export is built.
                        if (secondFile != null && mr != null) {
                            int kind = mr.type;
                            MediaItem.Builder mediaItem2Builder = new MediaItem.Builder();
                            mediaItem2Builder.setUri(Uri.fromFile(secondFile));
                            // Cut the start of the second video
                            if (kind == 1 && mr.offsetMs > 0) {
                                // Clipping applies only to a type-1 result with a positive offset;
                                // for example, an offset of 1200 starts the second video 1.2 s in.
                                // The start is marked as not on a key frame.
                                MediaItem.ClippingConfiguration.Builder clipBuilder = new MediaItem.ClippingConfiguration.Builder();
                                clipBuilder.setStartPositionMs(mr.offsetMs);
                                clipBuilder.setStartsAtKeyFrame(false);
                                MediaItem.ClippingConfiguration clipConfig = clipBuilder.build();
                                mediaItem2Builder.setClippingConfiguration(clipConfig);
                            }
                            MediaItem mediaItem2 = mediaItem2Builder.build();
                            // The second item starts from a copy of the shared effects, so the
                            // transition overlay below is added to it alone.
                            ArrayList listEffects2 = new ArrayList<>(effects);
                            // Transition overlay on the second video
                            if (kind != 1) {
                                // Transitions are skipped for a type-1 result. Transition 1 fades
                                // a white frame over 800 ms and transition 2 fades a frame of the
                                // parsed colour over 1000 ms; any other value adds nothing.
                                if (transition == 1) {
                                    Bitmap whiteFrame = android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888);
                                    whiteFrame.eraseColor(android.graphics.Color.WHITE);
                                    listEffects2.add(new OverlayEffect(
                                            ImmutableList.of(new AlphaFadeFrame(whiteFrame, 800L))));
                                } else if (transition == 2) {
                                    Bitmap blueFrame = android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888);
                                    blueFrame.eraseColor(android.graphics.Color.parseColor("#88CCFF"));
                                    listEffects2.add(new OverlayEffect(
                                            ImmutableList.of(new AlphaFadeFrame(blueFrame, 1000L))));
                                }
                            }
                            Effects videoEffects2 = new Effects(emptyList, ImmutableList.copyOf(listEffects2));
                            EditedMediaItem emi2 = new EditedMediaItem.Builder(mediaItem2)
                                    .setEffects(videoEffects2).build();
                            listEsa.add(emi2);
                        }
                        // Audio only: drop the video tracks
                        if (quality == 3) {
                            // Each item is rebuilt through buildUpon with its video removed and
                            // stored back in place, so the audio-only sequence below gets items
                            // without video.
                            for (int i = 0; i < listEsa.size(); i++)
                                listEsa.set(i, ((EditedMediaItem) listEsa.get(i)).buildUpon().setRemoveVideo(true).build());
                        }
                        // Quality 3 builds an audio-only sequence; every other quality keeps audio
                        // and video.
                        List sequences = java.util.Arrays.asList(
                                new EditedMediaItemSequence[]{quality == 3 ? EditedMediaItemSequence.withAudioFrom(listEsa) : EditedMediaItemSequence.withAudioAndVideoFrom(listEsa)});
                        Assertions.checkArgument(!sequences.isEmpty(),
                                "The composition must contain at least one EditedMediaItemSequence.");
                        ImmutableList seqList = ImmutableList.copyOf(sequences);
                        VideoCompositorSettings mediaOptions = VideoCompositorSettings.DEFAULT;
                        Effects videoEffects = Effects.EMPTY;
                        // The forced audio track keeps audio in the output even if the inputs lack
                        // it.
                        Composition composition = new Composition.Builder(seqList).setVideoCompositorSettings(mediaOptions)
                                .setEffects(videoEffects).experimentalSetForceAudioTrack(true).build();
                        Transformer.Builder cb2 = new Transformer.Builder(context);
                        // Audio only: encode AAC
                        if (quality == 3) {
                            // The MIME type is normalised and checked before use. checkArgument
                            // throws IllegalArgumentException, which the catch below routes to the
                            // callback.
                            String audioMime = MimeTypes.normalizeMimeType("audio/mp4a-latm");
                            boolean isAudio = MimeTypes.isAudio(audioMime);
                            Assertions.checkArgument(isAudio, "Not an audio MIME type: " + audioMime);
                            cb2.setAudioMimeType(audioMime);
                        }
                        VideoJoiner.startSession(cb2.build(), composition, outPath, cb);
                    } catch (Exception e) {
                        // Failures reach the callback only when one was given; with a null
                        // callback they are dropped.
                        if (cb != null) {
                            cb.onException(e);
                        }
                    }
                }
                break;
            }
        }
    }

}
