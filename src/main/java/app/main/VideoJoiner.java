/*
 * Decides how two video files relate and turns that into a merge. analyzeMerge compares them by
 * overlapping images, overlapping sound, boundary frames and sound similarity and returns a
 * MergeResult. describeMergeResult, checkFormatMismatch and describeQualityDifference turn those
 * results, and the MediaInfo values from readVideoInfo, into French status text. buildMediaSource
 * builds one EditedMediaItem per file, either clipping it at the found offset or adding a fade
 * overlay, and computeTargetSize picks the output frame size. startMerge checks the files and
 * hands the work to a MergeTask on a background thread, while startSession runs a Transformer
 * export with a listener and a main-thread progress poller. The static fields hold shared session
 * state that isBusy reads.
 */
package app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.effect.OverlayEffect;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Transformer;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.labels.RelationLabels;

public abstract class VideoJoiner {
    /**
     * Set by startSession and read once by releaseActiveSession, which cancels that export.
     */
    public static volatile Transformer activeSession;
    /**
     * Duration handed to the next startSession, which reads it and resets it to 0; while it is
     * above 0, isBusy reports busy.
     */
    public static volatile long pendingDurationMs;
    /**
     * Copied by startMerge when a merge starts, so a later change does not reach a MergeTask that
     * is already running.
     */
    public static volatile int frameMode = 0;
    /**
     * Weak set: a Transformer stays listed only while something else still holds it; WeakHashMap
     * is not thread-safe, so each add in this class is done inside synchronized
     * (retainedSessions).
     */
    public static final Set retainedSessions = Collections.newSetFromMap(new WeakHashMap());
    /**
     * Concurrent set of exports registered by startSession; releaseActiveSession removes from it,
     * and isBusy reports busy while it is non-empty.
     */
    public static final Set runningSessions = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Counter only read here, by isBusy; any value above 0 counts as busy.
     */
    public static final AtomicInteger sFullFrameCaptures = new AtomicInteger();

    public static int averageBrightness(Bitmap bitmap) {
        // Downscaling to 16x16 gives 256 samples, so the mean is cheap and ignores fine detail;
        // the sum is at most 256 * 255, well within a long.
        Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
        long j = 0;
        for (int i4 = 0; i4 < 16; i4++) {
            for (int i5 = 0; i5 < 16; i5++) {
                j += pixelLuma(bitmapCreateScaledBitmap.getPixel(i5, i4));
            }
        }
        // createScaledBitmap can return the source itself when no scaling is needed, so only a
        // distinct copy is recycled and the caller's bitmap stays usable.
        if (bitmapCreateScaledBitmap != bitmap) {
            bitmapCreateScaledBitmap.recycle();
        }
        // Integer mean of the 256 lumas, so the result stays in 0..255.
        return (int) (j / 256);
    }

    public static String checkFormatMismatch(MediaInfo mediaInfo, MediaInfo mediaInfo2) {
        // If either side is unreadable the result is no warning, not a mismatch.
        if (!mediaInfo.isValid() || !mediaInfo2.isValid()) {
            return null;
        }
        int i4 = mediaInfo.height;
        int i5 = mediaInfo.width;
        // The orientation warning needs both a flip (height > width on one side only, with a
        // square frame counting as landscape) and aspect ratios more than 0.3 apart, so
        // near-square videos of different orientation fall through to the ratio test.
        if ((i4 > i5) != (mediaInfo2.height > mediaInfo2.width) && Math.abs(mediaInfo.getAspectRatio() - mediaInfo2.getAspectRatio()) > 0.3f) {
            return Strings.localize("Les deux vidéos n'ont pas la même orientation : la 1ʳᵉ est en ") + (mediaInfo.height > mediaInfo.width ? "portrait" : "paysage") + " (" + mediaInfo.getSizeLabel() + "), la 2ᵉ en " + (mediaInfo2.height > mediaInfo2.width ? "portrait" : "paysage") + " (" + mediaInfo2.getSizeLabel() + "). " + Strings.localize("Un raccord invisible n'est possible qu'entre deux parties d'une même vidéo.");
        }
        float aspectRatio = mediaInfo.getAspectRatio() / mediaInfo2.getAspectRatio();
        // Ratio test: aspect ratios of 1.78 and 1.33 give 1.34, above 1.25, so a format warning is
        // returned; 1.78 and 1.6 give 1.11, inside 0.8..1.25, so the result is null.
        if (!(aspectRatio > 1.25f) && !(aspectRatio < 0.8f)) {
            return null;
        }
        return Strings.localize("Les deux vidéos n'ont pas le même format (") + mediaInfo.getSizeLabel() + " et " + mediaInfo2.getSizeLabel() + "). " + Strings.localize("Elles ne semblent pas venir de la même source.");
    }

    public static String describeMergeResult(MergeResult mergeResult) {
        int confidence = mergeResult.confidence;
        // The branch depends only on the index RelationLabels gives for the type: 0 gives the
        // overlap text with the cut offset, 1 the clean-cut text plus any detail, 2 unrelated, and
        // anything else undetermined.
        int index = RelationLabels.toIndex(mergeResult.type);
        if (index == 0) {
            return "Chevauchement détecté → " + mergeResult.offsetMs + " ms coupés dans la 2ᵉ vidéo (confiance " + confidence + "%)";
        }
        if (index != 1) {
            return index != 2 ? Strings.localize("Analyse indéterminée") : Strings.localize("Vidéos sans rapport visible");
        }
        StringBuilder sbBuildText = new StringBuilder("Coupure propre : assemblage direct (confiance ").append(confidence).append("%)");
        String str = mergeResult.detail;
        // The detail goes on its own line, and only when it is non-empty.
        sbBuildText.append(str != null && !str.isEmpty() ? "\n" + mergeResult.detail : "");
        return sbBuildText.toString();
    }

    public static String describeQualityDifference(MediaInfo mediaInfo, MediaInfo mediaInfo2) {
        if (!mediaInfo.isValid() || !mediaInfo2.isValid()) {
            return null;
        }
        // A height gap counts when it is above 20% of the larger height: 1080 vs 720 gives 360 >
        // 216, so it is flagged; 1080 vs 960 gives 120 < 216, so it is not.
        boolean z = Math.abs(mediaInfo.height - mediaInfo2.height) > Math.max(mediaInfo.height, mediaInfo2.height) * 0.2f;
        float f = mediaInfo.scale;
        // scale carries the frame rate set by readVideoInfo; it counts only when both rates are
        // known (> 0) and differ by more than 5, so 30 vs 24 is flagged but 30 vs 29.97 is not.
        boolean z2 = f > 0.0f && mediaInfo2.scale > 0.0f && Math.abs(f - mediaInfo2.scale) > 5.0f;
        int i4 = mediaInfo.orientation;
        // orientation carries the audio sample rate set by readVideoInfo, hence the Hz label
        // below; any difference between two known rates counts.
        boolean z3 = i4 > 0 && mediaInfo2.orientation > 0 && i4 != mediaInfo2.orientation;
        if (!(z | z2 | z3)) {
            return null;
        }
        StringBuilder sb = new StringBuilder(Strings.localize("Qualités différentes ("));
        if (z) {
            sb.append(mediaInfo.getSizeLabel()).append(" / ").append(mediaInfo2.getSizeLabel()).append(" ");
        }
        if (z2) {
            sb.append(Math.round(mediaInfo.scale)).append(" / ").append(Math.round(mediaInfo2.scale)).append(" im/s ");
        }
        if (z3) {
            sb.append(mediaInfo.orientation).append(" / ").append(mediaInfo2.orientation).append(" Hz ");
        }
        // trim drops the trailing space left by the last appended part before the closing
        // parenthesis is added.
        return sb.toString().trim() + ") : harmonisation automatique pour un raccord sans à-coup.";
    }

    public static int[] computeTargetSize(MediaInfo mediaInfo, int i4) {
        if (!mediaInfo.isValid()) {
            return null;
        }
        int i5;
        // Modes 0 and 3 target a height of 480 and mode 1 targets 720; mode 2 caps the longer side
        // at 1920 without upscaling, and any other value keeps the source height.
        if (i4 == 0 || i4 == 3) {
            i5 = 480;
        } else if (i4 == 1) {
            i5 = 720;
        } else {
            i5 = mediaInfo.height;
        }
        if (i4 == 2) {
            // Example: 3840x2160 in mode 2 gives a factor of min(1, 1920/3840) = 0.5, so the
            // height is 1080; a 1280x720 source keeps factor 1 and height 720.
            i5 = Math.round(mediaInfo.height * Math.min(1.0f, 1920.0f / Math.max(mediaInfo.width, mediaInfo.height)));
        }
        // The width is the aspect ratio times the height, rounded, and can come out odd; & -2
        // clears the low bit, rounding each side down to an even number (721 becomes 720).
        return new int[]{Math.round(mediaInfo.getAspectRatio() * i5) & (-2), i5 & (-2)};
    }

    // Difference hash over a 9x8 downscaled copy: one bit per horizontal luma step
    public static long differenceHash(Bitmap bitmap) {
        // Nine columns give eight left-to-right comparisons per row, and 8 rows x 8 = 64 bits fill
        // the long exactly.
        Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, 9, 8, true);
        long j = 0;
        for (int i4 = 0; i4 < 8; i4++) {
            for (int i5 = 0; i5 < 8; i5++) {
                int iPixelLuma = pixelLuma(bitmapCreateScaledBitmap.getPixel(i5, i4));
                int iPixelLuma2 = pixelLuma(bitmapCreateScaledBitmap.getPixel(i5 + 1, i4));
                // Shifting before setting puts the first, top-left comparison in the highest bit;
                // a bit is 1 when the left pixel is darker than its right neighbour.
                j <<= 1;
                if (iPixelLuma < iPixelLuma2) {
                    j |= 1;
                }
            }
        }
        if (bitmapCreateScaledBitmap != bitmap) {
            bitmapCreateScaledBitmap.recycle();
        }
        return j;
    }

    public static MergeResult analyzeMerge(String str, String str2) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        MediaMetadataRetriever mediaMetadataRetriever2 = new MediaMetadataRetriever();
        try {
            try {
                // A bad path or unreadable file throws here; the finally block still releases both
                // retrievers, and the outer catch turns the error into a result whose detail holds
                // it.
                mediaMetadataRetriever.setDataSource(str);
                mediaMetadataRetriever2.setDataSource(str2);
                // The duration is in ms. A missing or unparsable value becomes -1 and takes
                // the early return below.
                long durationA = parseLongSafe(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                long durationB = parseLongSafe(mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Without both durations no search can run, so type 2 is returned at once.
                if (durationA <= 0 || durationB <= 0) {
                    return new MergeResult(2, 0L, 30);
                }
                // Forward search with A given first; each helper result, when present, holds an
                // offset in ms at index 0 and a score at index 1.
                long[] jArrFindImageOverlap = CallbackSlot.findImageOverlap(str, str2, durationA, durationB);
                long[] jArrFindSoundOverlap = CallbackSlot.findSoundOverlap(str, str2, durationA, durationB);
                long[] jArr;
                // Sound wins when there is no image result, when it agrees with the image offset
                // within 400 ms, or when its score is 90 or more. Example: image at 2000 ms and
                // sound at 2300 ms agree, so sound is used; sound at 3000 ms scoring 70 meets none
                // of these, so the image offset is refined instead.
                if (jArrFindSoundOverlap != null && (jArrFindImageOverlap == null || Math.abs(jArrFindImageOverlap[0] - jArrFindSoundOverlap[0]) <= 400 || jArrFindSoundOverlap[1] >= 90)) {
                    jArr = jArrFindSoundOverlap;
                } else if (jArrFindImageOverlap != null) {
                    long imageOffset = jArrFindImageOverlap[0];
                    // Only the offset found from images goes through refineByFrames; its score is
                    // kept as it was.
                    long refinedOffset = CallbackSlot.refineByFrames(str, str2, durationA, imageOffset);
                    if (refinedOffset != imageOffset) {
                        CallbackSlot.debugLog("AFFINÉ à l'échantillon (point trouvé par les images) : " + imageOffset + " → " + refinedOffset + " ms");
                    }
                    jArr = new long[]{refinedOffset, jArrFindImageOverlap[1]};
                } else {
                    jArr = null;
                }
                Log.d("MifiAlign", "images=" + (jArrFindImageOverlap == null ? "—" : jArrFindImageOverlap[0] + "ms/" + jArrFindImageOverlap[1]) + " son=" + (jArrFindSoundOverlap != null ? jArrFindSoundOverlap[0] + "ms/" + jArrFindSoundOverlap[1] : "—"));
                if (jArr != null) {
                    return new MergeResult(1, jArr[0], (int) jArr[1]);
                }
                // No forward overlap was found, so the search runs again with the files swapped;
                // this time an image result replaces the sound one whenever both exist, and the
                // result is marked fromSound either way.
                long[] jArrFindImageOverlap2 = CallbackSlot.findImageOverlap(str2, str, durationB, durationA);
                long[] jArrFindSoundOverlap2 = CallbackSlot.findSoundOverlap(str2, str, durationB, durationA);
                if (jArrFindImageOverlap2 != null) {
                    jArrFindSoundOverlap2 = jArrFindImageOverlap2;
                }
                if (jArrFindSoundOverlap2 != null) {
                    MergeResult mergeResult = new MergeResult(1, jArrFindSoundOverlap2[0], (int) jArrFindSoundOverlap2[1]);
                    mergeResult.fromSound = true;
                    return mergeResult;
                }
                // With no overlap in either direction, the boundary frames give a first verdict
                // and sound similarity may then override it.
                MergeResult mergeResultCompareBoundaryFrames = compareBoundaryFrames(mediaMetadataRetriever, mediaMetadataRetriever2, durationA, durationB);
                double dSoundSimilarity = CallbackSlot.soundSimilarity(durationA, str, str2);
                String str3 = "images=" + RelationLabels.describe(mergeResultCompareBoundaryFrames.type);
                // NaN means no sound comparison, so the frame verdict stands. Otherwise 0.7 and up
                // gives type 2, below 0.4 gives type 3, and 0.4..0.7 keeps the frame verdict (0.55
                // shows as 55% ambiguous).
                if (!Double.isNaN(dSoundSimilarity)) {
                    if (dSoundSimilarity >= 0.7d) {
                        mergeResultCompareBoundaryFrames = new MergeResult(2, 0L, 80);
                        str3 = str3 + ", son continu (" + Math.round(dSoundSimilarity * 100.0d) + "%) → suite logique";
                    } else if (dSoundSimilarity < 0.4d) {
                        mergeResultCompareBoundaryFrames = new MergeResult(3, 0L, 15);
                        str3 = str3 + ", son sans rapport (" + Math.round(dSoundSimilarity * 100.0d) + "%) → aucun lien";
                    } else {
                        str3 = str3 + ", son ambigu (" + Math.round(dSoundSimilarity * 100.0d) + "%) → verdict des images";
                    }
                }
                mergeResultCompareBoundaryFrames.detail = "A=" + durationA + " ms, B=" + durationB + " ms · " + str3;
                Log.i("MIFI_MERGE", "SANS CHEVAUCHEMENT : " + mergeResultCompareBoundaryFrames.detail);
                return mergeResultCompareBoundaryFrames;
            } finally {
                // Each release has its own try, so a failure in the first does not skip the
                // second.
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception unused) {
                }
                try {
                    mediaMetadataRetriever2.release();
                } catch (Exception unused2) {
                }
            }
        } catch (Throwable th) {
            // Any throwable, errors included, yields MergeResult(2, 0, 0) with the exception text
            // in detail; throwables that are not Exceptions are wrapped so BugReporter receives an
            // Exception.
            MergeResult mergeResult2 = new MergeResult(2, 0L, 0);
            mergeResult2.detail = "exception analyse : " + th;
            BugReporter.report("merge.analysis", th instanceof Exception ? (Exception) th : new Exception(th));
            return mergeResult2;
        }
    }

    public static EditedMediaItem buildMediaSource(File file, MergeResult mergeResult, int i4, ArrayList list) {
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.fromFile(file));
        // Only an overlap result (type 1) with a positive offset trims the start; an offset of 0
        // keeps the whole file.
        if (mergeResult.type == 1 && mergeResult.offsetMs > 0) {
            MediaItem.ClippingConfiguration.Builder builder2 = new MediaItem.ClippingConfiguration.Builder();
            builder2.setStartPositionMs(mergeResult.offsetMs);
            // The start is not declared to be a key frame, so the offset need not fall on one.
            builder2.setStartsAtKeyFrame(false);
            builder.setClippingConfiguration(builder2.build());
        }
        // The list is copied so the added overlay never reaches the caller's list.
        ArrayList arrayList = new ArrayList(list);
        // Transitions apply only when the clip is not overlap-trimmed: 1 adds an AlphaFadeFrame
        // overlay built from a white 10x10 bitmap with 800, 2 one built from a light blue bitmap
        // with 1000, and other values add none.
        if (mergeResult.type != 1) {
            if (i4 == 1) {
                Bitmap bitmapCreateBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                bitmapCreateBitmap.eraseColor(-1);
                arrayList.add(new OverlayEffect(ImmutableList.of(new AlphaFadeFrame(bitmapCreateBitmap, 800L))));
            } else if (i4 == 2) {
                Bitmap bitmapCreateBitmap2 = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                bitmapCreateBitmap2.eraseColor(Color.parseColor("#88CCFF"));
                arrayList.add(new OverlayEffect(ImmutableList.of(new AlphaFadeFrame(bitmapCreateBitmap2, 1000L))));
            }
        }
        // The first Effects list, the audio processors, stays empty; the video effects are the
        // caller's plus any overlay.
        return new EditedMediaItem.Builder(builder.build()).setEffects(new Effects(ImmutableList.of(), ImmutableList.copyOf(arrayList))).build();
    }

    // Compares the end of the first video with the start of the second one
    public static MergeResult compareBoundaryFrames(MediaMetadataRetriever mediaMetadataRetriever, MediaMetadataRetriever mediaMetadataRetriever2, long j, long j2) {
        // getFrameAtTime takes microseconds, hence * 1000, and option 3 is OPTION_CLOSEST, the
        // nearest frame rather than a sync frame. A's frame is 100 ms before its end (0 if A is
        // shorter); B's is at 100 ms, or at its last ms if B is shorter.
        Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(Math.max(0L, j - 100) * 1000, 3);
        Bitmap frameAtTime2 = mediaMetadataRetriever2.getFrameAtTime(Math.min(100L, j2 - 1) * 1000, 3);
        // If either frame is missing, whichever one was decoded is recycled and type 2 is returned
        // without comparing.
        if (frameAtTime == null || frameAtTime2 == null) {
            if (frameAtTime != null) {
                frameAtTime.recycle();
            }
            if (frameAtTime2 != null) {
                frameAtTime2.recycle();
            }
            return new MergeResult(2, 0L, 30);
        }
        long jDifferenceHash = differenceHash(frameAtTime);
        long jDifferenceHash2 = differenceHash(frameAtTime2);
        int iAverageBrightness = averageBrightness(frameAtTime);
        int iAverageBrightness2 = averageBrightness(frameAtTime2);
        // Both hashes and brightnesses are taken before recycling, since the bitmaps cannot be
        // read afterwards.
        frameAtTime.recycle();
        frameAtTime2.recycle();
        int iBitCount = Long.bitCount(jDifferenceHash ^ jDifferenceHash2);
        int iAbs = Math.abs(iAverageBrightness - iAverageBrightness2);
        // Tiers: up to 22 differing hash bits with a brightness gap under 45 gives type 2 at 75;
        // up to 34 bits with a gap under 70 gives type 2 at 55; anything else gives type 3 at 15.
        // Example: 30 bits with a gap of 50 hits the middle tier.
        return (iBitCount <= 22 && iAbs < 45) ? new MergeResult(2, 0L, 75) : (iAbs < 70 && iBitCount <= 34) ? new MergeResult(2, 0L, 55) : new MergeResult(3, 0L, 15);
    }

    public static boolean isBusy() {
        return !runningSessions.isEmpty() || sFullFrameCaptures.get() > 0 || pendingDurationMs > 0;
    }

    // Weighted luma of an ARGB pixel, 0..255
    public static int pixelLuma(int i4) {
        // The weights 30/59/11 sum to 100, so pure white gives 255 and black gives 0; alpha is
        // ignored.
        return ((((i4 >> 16) & 255) * 30) + (((i4 >> 8) & 255) * 59) + ((i4 & 255) * 11)) / 100;
    }

    public static long parseLongSafe(String str) {
        try {
            // A null or non-numeric string makes parseLong throw, and -1 is returned, which the
            // callers here treat as missing.
            return Long.parseLong(str);
        } catch (Exception unused) {
            return -1L;
        }
    }

    public static MediaInfo readVideoInfo(String str) {
        MediaInfo mediaInfo = new MediaInfo();
        MediaMetadataRetriever mediaMetadataRetriever2 = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever2.setDataSource(str);
            // On failure the fields keep their defaults.
            int width = (int) parseLongSafe(mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = (int) parseLongSafe(mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = (int) parseLongSafe(mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // A 90 or 270 rotation swaps the sides so width and height match the picture as
            // displayed: 1920x1080 stored with 90 becomes 1080x1920, which checkFormatMismatch
            // then reads as portrait.
            if (rotation == 90 || rotation == 270) {
                int swapped = height;
                height = width;
                width = swapped;
            }
            mediaInfo.width = width;
            mediaInfo.height = height;
            mediaInfo.durationMs = parseLongSafe(mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception unused) {
        } catch (Throwable th) {
            try {
                mediaMetadataRetriever2.release();
            } catch (Exception unused2) {
            }
            throw th;
        }
        try {
            mediaMetadataRetriever2.release();
        } catch (Exception unused3) {
        }
        // Track formats come from a separate MediaExtractor; when there are several tracks of one
        // kind, the last one read wins.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(str);
            for (int i4 = 0; i4 < mediaExtractor.getTrackCount(); i4++) {
                MediaFormat mediaFormatTrackFormat = mediaExtractor.getTrackFormat(i4);
                String string = mediaFormatTrackFormat.getString("mime");
                if (string != null) {
                    if (string.startsWith("video/")) {
                        mediaInfo.label = string;
                    }
                    if (string.startsWith("video/") && mediaFormatTrackFormat.containsKey("frame-rate")) {
                        try {
                            // frame-rate may be stored as an integer or a float, and getInteger
                            // throws on a float entry, so reading it as a float is the fallback.
                            mediaInfo.scale = mediaFormatTrackFormat.getInteger("frame-rate");
                        } catch (Exception unused4) {
                            try {
                                mediaInfo.scale = mediaFormatTrackFormat.getFloat("frame-rate");
                            } catch (Exception unused5) {
                            }
                        }
                    } else if (string.startsWith("audio/")) {
                        if (mediaFormatTrackFormat.containsKey("sample-rate")) {
                            // The audio sample rate is stored in orientation, which
                            // describeQualityDifference compares.
                            mediaInfo.orientation = mediaFormatTrackFormat.getInteger("sample-rate");
                        }
                        if (mediaFormatTrackFormat.containsKey("channel-count")) {
                            mediaFormatTrackFormat.getInteger("channel-count");
                        }
                    }
                }
            }
        } catch (Exception unused6) {
        } catch (Throwable th2) {
            try {
                mediaExtractor.release();
            } catch (Exception unused7) {
            }
            throw th2;
        }
        try {
            mediaExtractor.release();
        } catch (Exception unused8) {
        }
        return mediaInfo;
    }

    public static void releaseActiveSession() {
        // The volatile field is read once, so the same Transformer is retained, unregistered and
        // cancelled even if another thread replaces it meanwhile.
        Transformer thumbnailCallback = activeSession;
        if (thumbnailCallback == null) {
            return;
        }
        synchronized (retainedSessions) {
            retainedSessions.add(thumbnailCallback);
        }
        // Removing it from runningSessions means isBusy stops counting it even before the cancel
        // takes effect.
        runningSessions.remove(thumbnailCallback);
        try {
            // Exceptions from cancel are ignored, and the release still counts as done.
            thumbnailCallback.cancel();
        } catch (Exception unused) {
        }
    }

    public static void retainSession(Transformer thumbnailCallback) {
        Set set = retainedSessions;
        synchronized (set) {
            set.add(thumbnailCallback);
        }
    }

    public static void startMerge(final Context context, final String str, final String str2, final int i4, final int i5, final boolean z, final String str3, final DownloadCallback downloadCallback) {
        final File file = new File(str);
        final File file2 = str2 != null ? new File(str2) : null;
        // The second file is optional (a null path), but a given one must exist; on failure
        // onException is called on the calling thread and nothing starts.
        if (!file.exists() || (file2 != null && !file2.exists())) {
            downloadCallback.onException(new Exception(Strings.localize("Fichiers vidéo introuvables.")));
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final int i6 = frameMode;
        Log.i("MIFI_MERGE", "=== FUSION 2 VIDÉOS === 1=" + file.getName() + " (" + file.length() + " o) 2=" + (file2 != null ? file2.getName() + " (" + file2.length() + " o)" : "—") + " transition=" + i4 + " qualité=" + i5 + " logo=" + z);
        // Analysis and export run on a new thread named VideoRelationAnalyzer, which receives the
        // main-looper Handler and the frame mode captured above.
        new Thread(new MergeTask(str, file2, str2, handler, downloadCallback, file, i5, i6, context, i4, z, str3), "VideoRelationAnalyzer").start();
    }

    public static void startSession(final Transformer thumbnailCallback, final Composition composition, final String str, final DownloadCallback downloadCallback) {
        // The pending duration is taken and reset at once, so it applies to this session only.
        final long j2 = pendingDurationMs;
        pendingDurationMs = 0L;
        long currentTimeMillis = System.currentTimeMillis();
        Handler handler = new Handler(Looper.getMainLooper());
        ProgressHolder progressHolder2 = new ProgressHolder();
        // Registration happens before start, so isBusy already reports busy while the export spins
        // up.
        activeSession = thumbnailCallback;
        runningSessions.add(thumbnailCallback);
        // These one-element arrays are handed to the poller as mutable holders; the long one
        // starts at the start time and the int one at -1.
        long[] jArr = new long[]{currentTimeMillis};
        int[] iArr = new int[]{-1};
        // Polls the export progress on the main thread until the listener stops it
        ProgressPoller progressPoller = new ProgressPoller(thumbnailCallback, progressHolder2, currentTimeMillis, j2, iArr, jArr, str, downloadCallback, handler);
        ExportDoneListener exportDoneListener = new ExportDoneListener(currentTimeMillis, str, handler, progressPoller, thumbnailCallback, downloadCallback);
        // The listener is attached before start so no completion or error event is missed; the
        // poller's first run is posted only after the export has begun.
        thumbnailCallback.addListener(exportDoneListener);
        thumbnailCallback.start(composition, str);
        handler.post(progressPoller);
    }
}
