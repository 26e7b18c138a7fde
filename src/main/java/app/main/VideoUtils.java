/*
 * Static helpers for producing video clips on the device and for turning failures into user
 * messages. cutVideo copies the compressed samples of one video track and one audio track within a
 * time range straight into a new MPEG-4 file, without re-encoding, and reports progress to the
 * main thread. startCut instead transcodes a clip with Media3 Transformer at a given height; its
 * DeferredAction callback checks the output with isValidVideo and moves to the next height on
 * failure. Both check the shared cancelled flag, and errorMessage maps exception chains to fixed
 * localized messages.
 */
package app.main;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.VideoCompositorSettings;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.effect.Presentation;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.Transformer;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.ProgressTask;
import app.media.DelegatingCallback;
import app.media.ExportState;

public abstract class VideoUtils {
    public static final String unsupportedMessage = Strings.localize("Ce format vidéo n'est pas pris en charge par votre téléphone : impossible de la traiter. ") + Strings.localize("Passez à une autre vidéo.");
    /**
     * The flag is read by the cut loop and by every DeferredAction callback; volatile makes a
     * write from one thread visible to the threads that read it.
     */
    public static volatile boolean cancelled = false;
    public static final String TAG = "StudioCut";
    public static final String notFoundMessage = Strings.localize("Cette vidéo est introuvable ou illisible. Passez à une autre vidéo.");
    public static final String noSpaceMessage = Strings.localize("Espace de stockage insuffisant pour traiter cette vidéo. Libérez de la place puis réessayez.");
    /**
     * Progress updates from cutVideo are posted here, so each ProgressTask runs on the main
     * looper.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final String busyMessage = Strings.localize("Impossible de faire cette action pour le moment. Passez à une autre vidéo.");
    public static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Times arrive in milliseconds and are converted to microseconds, the extractor's unit. The
     * first video track and first audio track are kept, and the method throws when there is no
     * video. Each sample timed in [start, end) is written with its time shifted so the output
     * starts at zero. A failure or cancellation propagates as an exception after the extractor and
     * muxer are released.
     */
    public static void cutVideo(String sourcePath, long startMs, long endMs, String outputPath, DelegatingCallback delegatingCallback) throws Exception {
        long startUs = startMs * 1000;
        long endUs = endMs * 1000;
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaMuxer mediaMuxer = null;
        boolean started = false;
        try {
            mediaExtractor.setDataSource(sourcePath);
            int videoIdx = -1;
            int audioIdx = -1;
            for (int track = 0; track < mediaExtractor.getTrackCount(); track++) {
                String mime = mediaExtractor.getTrackFormat(track).getString("mime");
                if (mime != null) {
                    if (mime.startsWith("video/") && videoIdx < 0) {
                        videoIdx = track;
                    } else if (mime.startsWith("audio/") && audioIdx < 0) {
                        audioIdx = track;
                    }
                }
            }
            if (videoIdx < 0) {
                throw new Exception(Strings.localize("pas de piste vidéo"));
            }
            VideoInfo readVideoInfo = VideoUtils.readVideoInfo(sourcePath);
            // Format 0 selects MPEG-4 output. Samples are copied unchanged, so the source rotation
            // is carried over as an orientation hint.
            mediaMuxer = new MediaMuxer(outputPath, 0);
            if (readVideoInfo.rotation != 0) {
                mediaMuxer.setOrientationHint(readVideoInfo.rotation);
            }
            // Tracks must be added before start(). Muxer track indices differ from the
            // extractor's, hence the mapping applied when each sample is written.
            int muxerVideoTrack = mediaMuxer.addTrack(mediaExtractor.getTrackFormat(videoIdx));
            int muxerAudioTrack = -1;
            if (audioIdx >= 0) {
                muxerAudioTrack = mediaMuxer.addTrack(mediaExtractor.getTrackFormat(audioIdx));
            }
            mediaExtractor.selectTrack(videoIdx);
            if (audioIdx >= 0) {
                mediaExtractor.selectTrack(audioIdx);
            }
            // Mode 0 is SEEK_TO_PREVIOUS_SYNC, so the extractor lands on the sync sample at or
            // before startUs.
            mediaExtractor.seekTo(startUs, 0);
            mediaMuxer.start();
            started = true;
            ByteBuffer allocate = ByteBuffer.allocate(8 * 1024 * 1024);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // With no audio track, audio counts as finished from the start, so the loop ends on
            // the video condition alone.
            boolean audioDone = audioIdx < 0;
            long lastProgress = -1;
            boolean videoDone = false;

            while (!videoDone || !audioDone) {
                if (cancelled) {
                    throw new Exception("annulé");
                }
                int sampleTrackIndex = mediaExtractor.getSampleTrackIndex();
                if (sampleTrackIndex < 0) {
                    // end of stream
                    break;
                }
                long sampleTime = mediaExtractor.getSampleTime();
                // The first sample at or past endUs marks only its own track as finished. Because
                // the extractor interleaves tracks, the other track keeps being copied until it
                // also passes endUs or the stream ends.
                if (sampleTime >= endUs) {
                    if (sampleTrackIndex == videoIdx) {
                        videoDone = true;
                    } else {
                        audioDone = true;
                    }
                    mediaExtractor.advance();
                    continue;
                }
                if (sampleTime < startUs) {
                    mediaExtractor.advance();
                    continue;
                }
                ((Buffer) allocate).clear();
                int sampleSize = mediaExtractor.readSampleData(allocate, 0);
                if (sampleSize < 0) {
                    // end of stream
                    break;
                }
                long relTime = sampleTime - startUs;
                // Only bit 1 of the extractor flags, the sync-sample bit, is carried over; it has
                // the same value as MediaCodec's key-frame flag.
                int sampleFlags = (mediaExtractor.getSampleFlags() & 1) != 0 ? 1 : 0;
                bufferInfo.set(0, sampleSize, relTime, sampleFlags);
                mediaMuxer.writeSampleData(sampleTrackIndex == videoIdx ? muxerVideoTrack : muxerAudioTrack, allocate, bufferInfo);
                mediaExtractor.advance();
                // Percent of the range reached by this sample, capped at 99 when posted: relTime
                // 4.5 s in a 10 s range gives 45. max(1, …) avoids division by zero when start
                // equals end, and a progress task is posted only when the percent changes.
                long progress = (relTime * 100) / Math.max(1L, endUs - startUs);
                if (progress != lastProgress) {
                    int progressInt = (int) Math.min(99L, progress);
                    ExportState state = (ExportState) delegatingCallback.target;
                    mainHandler.post(new ProgressTask(progressInt, 7, state));
                    lastProgress = progress;
                }
            }
        } finally {
            // Each release step swallows its own exception, so one failure neither skips the other
            // steps nor replaces the exception thrown by the try block.
            try {
                mediaExtractor.release();
            } catch (Exception ignored) {
            }
            if (mediaMuxer != null) {
                // stop() is only valid once the muxer has been started
                if (started) {
                    try {
                        mediaMuxer.stop();
                    } catch (Exception ignored) {
                    }
                }
                try {
                    mediaMuxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Walks the exception and its causes, joining their lowercased messages into one text. If no
     * link in the chain is a Media3 class, a MediaCodec.CodecException or an
     * IllegalStateException, the exception's own message is returned, or busyMessage when that
     * message is blank. Otherwise keywords choose the message: a Media3 exception caused by
     * "Decoder init failed" yields unsupportedMessage.
     */
    public static String errorMessage(Exception exc) {
        if (exc == null) {
            return busyMessage;
        }
        StringBuilder sb = new StringBuilder();
        boolean codecFailure = false;
        for (Throwable th = exc; th != null; th = th.getCause()) {
            if (th.getClass().getName().startsWith("androidx.media3") || (th instanceof MediaCodec.CodecException) || (th instanceof IllegalStateException)) {
                codecFailure = true;
            }
            if (th.getMessage() != null) {
                sb.append(th.getMessage().toLowerCase());
                sb.append(' ');
            }
        }
        String text = sb.toString();
        // This check comes before the codec test, so a full disk is reported even for plain I/O
        // exceptions.
        if (text.contains("enospc") || text.contains("no space")) {
            return noSpaceMessage;
        }
        if (!codecFailure) {
            return exc.getMessage() == null || exc.getMessage().trim().isEmpty() ? busyMessage : exc.getMessage();
        }
        // The format keywords are tested first, so a text containing both "codec" and "no such
        // file" yields unsupportedMessage.
        if (text.contains("decoder") || text.contains("codec") || text.contains("format") || text.contains("unsupported") || text.contains("av01")) {
            return unsupportedMessage;
        }
        if (text.contains("no such file") || text.contains("filenotfound") || text.contains("source error")) {
            return notFoundMessage;
        }
        return busyMessage;
    }

    /**
     * Fills a VideoInfo from the first video track (mime, width, height), the first audio track
     * (mime) and the rotation metadata. An Exception from either source keeps what was gathered so
     * far, plus the defaults of false, 0 and empty strings, instead of propagating. Only
     * non-Exception throwables are rethrown.
     */
    public static VideoInfo readVideoInfo(String str) {
        VideoInfo videoInfo = new VideoInfo();
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(str);
            for (int track = 0; track < mediaExtractor.getTrackCount(); track++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(track);
                String string = trackFormat.getString("mime");
                if (string != null) {
                    if (string.startsWith("video/")) {
                        if (!videoInfo.hasVideo) {
                            videoInfo.hasVideo = true;
                            videoInfo.videoMime = string;
                            if (trackFormat.containsKey("width")) {
                                videoInfo.width = trackFormat.getInteger("width");
                            }
                            if (trackFormat.containsKey("height")) {
                                videoInfo.height = trackFormat.getInteger("height");
                            }
                        }
                    } else if (string.startsWith("audio/") && videoInfo.audioMime.isEmpty()) {
                        videoInfo.audioMime = string;
                    }
                }
            }
            try {
                mediaExtractor.release();
            } catch (Exception ignored) {
            }
        } catch (Exception unused) {
            try {
                mediaExtractor.release();
            } catch (Exception ignored) {
            }
        } catch (Throwable th) {
            try {
                mediaExtractor.release();
            } catch (Exception ignored) {
            }
            throw th;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(str);
            String rotationValue = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotationValue != null) {
                videoInfo.rotation = Integer.parseInt(rotationValue);
            }
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        } catch (Exception unused2) {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        } catch (Throwable th2) {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
            throw th2;
        }
        return videoInfo;
    }

    /**
     * range holds start and end in milliseconds, and heights[index] is the target height for this
     * attempt. The method builds a single-item Media3 composition clipped to the range, downscaled
     * when needed, and hands it with a DeferredAction to VideoJoiner.startSession. An exception
     * while building or starting goes to that same DeferredAction, so it is handled like a
     * transcode failure.
     */
    public static void startCut(Context context, String sourcePath, long[] range, String outputPath, int[] heights, int index, ExportState state) {
        if (cancelled) {
            return;
        }
        int quality = heights[index];
        long start = range[0];
        long end = range[1];
        DeferredAction job = new DeferredAction(state, quality, outputPath, index, heights, context, sourcePath, range);
        Set set = VideoJoiner.retainedSessions;
        try {
            Uri uri;
            if (sourcePath.startsWith("content://")) {
                uri = Uri.parse(sourcePath);
            } else {
                uri = Uri.fromFile(new File(sourcePath));
            }
            MediaItem.ClippingConfiguration.Builder clippingConfigBuilder = new MediaItem.ClippingConfiguration.Builder();
            clippingConfigBuilder.setStartPositionMs(start);
            clippingConfigBuilder.setEndPositionUs(Util.msToUs(end));
            MediaItem.ClippingConfiguration clippingConfig = clippingConfigBuilder.build();
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            mediaItemBuilder.setUri(uri);
            mediaItemBuilder.setClippingConfiguration(clippingConfig);
            MediaItem mediaItem = mediaItemBuilder.build();
            Effects noEffects = Effects.EMPTY;
            MediaInfo info = VideoJoiner.readVideoInfo(sourcePath);
            Effects videoEffects = noEffects;
            // Downscale so that the smaller side matches the requested quality, keeping even dimensions
            if (info.isValid() && Math.min(info.width, info.height) > quality) {
                // A 1920×1080 source at quality 720 gets scale 720/1080, giving 1280×720, and a
                // 1080×1920 portrait source gives 720×1280. Sources whose smaller side is already
                // at or below quality, or whose info is invalid, keep their size.
                float scale = (float) quality / Math.min(info.width, info.height);
                // Clearing the lowest bit rounds down to an even number, so 427 becomes 426.
                int width = Math.round(info.width * scale) & ~1;
                int height = Math.round(info.height * scale) & ~1;
                videoEffects = new Effects(ImmutableList.of(), ImmutableList.of(Presentation.createForWidthAndHeight(width, height, Presentation.LAYOUT_SCALE_TO_FIT)));
            }
            EditedMediaItem item = new EditedMediaItem.Builder(mediaItem).setEffects(videoEffects).build();
            List seqs = Arrays.asList(new EditedMediaItemSequence[]{new EditedMediaItemSequence.Builder(Arrays.asList(new EditedMediaItem[]{item})).build()});
            Assertions.checkArgument(!seqs.isEmpty(), "The composition must contain at least one EditedMediaItemSequence.");
            ImmutableList<EditedMediaItemSequence> sequences = ImmutableList.copyOf((List<EditedMediaItemSequence>) seqs);
            VideoCompositorSettings mediaSettings = VideoCompositorSettings.DEFAULT;
            Composition comp = new Composition.Builder(sequences).setVideoCompositorSettings(mediaSettings).setEffects(noEffects).build();
            Transformer.Builder transBuilder = new Transformer.Builder(context);
            Transformer transformer = transBuilder.build();
            // The clip length in milliseconds, clamped to 0 when end precedes start, is stored in
            // VideoJoiner's static field before the session starts.
            long shift = Math.max(0L, end - start);
            VideoJoiner.pendingDurationMs = shift;
            VideoJoiner.startSession(transformer, comp, outputPath, job);
        } catch (Exception e) {
            job.onException(e);
        }
    }

    /**
     * A path is valid only if it is a regular file of at least 2048 bytes whose metadata reports a
     * video stream, a positive duration and a positive width. Any exception while reading or
     * parsing the metadata returns false, and the retriever is released on every path.
     */
    public static boolean isValidVideo(String path) {
        File file = new File(path);
        boolean isFile = file.isFile();
        boolean valid = false;
        if (isFile && file.length() >= 2048L) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if ("yes".equals(hasVideo) && duration != null && Long.parseLong(duration) > 0L && width != null && Integer.parseInt(width) > 0) {
                    valid = true;
                }
            } catch (Exception e) {
                try {
                    retriever.release();
                    return false;
                } catch (Exception ignored) {
                    return false;
                }
            } catch (Throwable th) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
                throw th;
            }
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            return valid;
        }
        return false;
    }
}
