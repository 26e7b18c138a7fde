/*
 * Turns a list of file paths into one video export. run() builds a single shared scale effect and
 * wraps each existing file in an edited item, giving images a fixed duration and frame rate. It
 * puts all items in one sequence and hands the finished composition to VideoJoiner.startSession.
 * The MediaMergeCallback created before the build receives the export outcome and any failure,
 * including the case where no file was usable.
 */
package app.callbacks;

import android.app.Activity;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.common.VideoCompositorSettings;
import androidx.media3.common.util.Assertions;
import androidx.media3.effect.Presentation;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.Transformer;

import com.google.common.collect.ImmutableList;
import com.belvifen.mifistatut.StoryCreatorActivity;

import app.main.Strings;
import app.main.VideoJoiner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the chosen images and videos into one story video.
 * Images are shown for 3 seconds each.
 */
public final class MediaMergeTask implements Runnable {

    public final StoryCreatorActivity activity;
    public final List                 files;
    /**
     * Target output size as {width, height}. run() reads indexes 0 and 1, so the array needs at
     * least two entries.
     */
    public final int[]                size;
    public final boolean              blurEnabled;
    public final String               outputPath;

    public MediaMergeTask(StoryCreatorActivity a, ArrayList p, int[] r, boolean i, String o) {
        activity = a; files = p; size = r; blurEnabled = i; outputPath = o;
    }

    @Override
    public final void run() {
        List paths          = files;
        String outPath      = outputPath;
        int[] resolution    = size;
        Activity a = activity;
        // Stops before any work if the activity is going away, so no export starts and no callback
        // is created for a dead screen.
        if (a.isFinishing() || a.isDestroyed()) return;
        int resW = resolution[0];
        int resH = resolution[1];
        MediaMergeCallback exported = new MediaMergeCallback(20, a);
        try {
            ArrayList effects = new ArrayList<>();
            // Every item shares this one scale effect at the requested size. With the blurred
            // background the media fits inside the frame; without it, it is cropped to fill it.
            effects.add(Presentation.createForWidthAndHeight(resW, resH,
                    blurEnabled ? Presentation.LAYOUT_SCALE_TO_FIT : Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP));

            ArrayList esaArray = new ArrayList<>();

            for (String path : (List<String>) paths) {
                File file = new File(path);
                // Missing paths are skipped silently. Only when every path is missing does the
                // empty check below report an error.
                if (!file.exists()) continue;

                String lowerPath = path.toLowerCase();
                // Images are detected by extension after lower-casing, so "PHOTO.JPG" counts as an
                // image. Any other extension is treated as a video.
                boolean isImage = lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || 
                                  lowerPath.endsWith(".png") || lowerPath.endsWith(".webp");

                MediaItem.Builder builder = new MediaItem.Builder();
                builder.setUri(Uri.fromFile(file));

                if (isImage) {
                    builder.setImageDurationMs(3000L);
                    // The MIME type follows the extension; .jpg and .jpeg both fall through to
                    // image/jpeg.
                    if (lowerPath.endsWith(".png")) builder.setMimeType("image/png");
                    else if (lowerPath.endsWith(".webp")) builder.setMimeType("image/webp");
                    else builder.setMimeType("image/jpeg");
                }
                
                MediaItem mediaItem = builder.build();
                
                Effects videoEffects = new Effects(
                        ImmutableList.of(),
                        ImmutableList.copyOf(effects));

                // Images last 3,000,000 µs, matching their 3000 ms image duration, at 30 fps. The
                // video values are never applied, because the setters below run for images only.
                // Example: two images and a 10 s video give a 16 s story.
                long durationUs = isImage ? 3000000L : -9223372036854775807L;
                int frameRate = isImage ? 30 : -2147483647;

                EditedMediaItem.Builder emiBuilder = new EditedMediaItem.Builder(mediaItem).setEffects(videoEffects);
                if (isImage) emiBuilder.setDurationUs(durationUs).setFrameRate(frameRate);
                EditedMediaItem emi = emiBuilder.build();
                esaArray.add(emi);
            }

            if (esaArray.isEmpty()) {
                exported.onException(new Exception(Strings.localize("Aucun média valide fourni.")));
                return;
            }

            // All items share one sequence, so they play back to back in the order of the path
            // list.
            List sequences = java.util.Arrays.asList(
                    new EditedMediaItemSequence[]{EditedMediaItemSequence.withAudioAndVideoFrom(esaArray)});
            Assertions.checkArgument(!sequences.isEmpty(),
                    "The composition must contain at least one EditedMediaItemSequence.");
            ImmutableList seqList = ImmutableList.copyOf(sequences);
            VideoCompositorSettings mediaOptions = VideoCompositorSettings.DEFAULT;
            Effects videoEffects = Effects.EMPTY;
            // Forcing an audio track makes the export carry audio even when the sequence holds
            // only images, which have no sound of their own.
            Composition composition = new Composition.Builder(seqList).setVideoCompositorSettings(mediaOptions)
                    .setEffects(videoEffects).experimentalSetForceAudioTrack(true).build();
            Transformer.Builder builder = new Transformer.Builder(a);
            
            VideoJoiner.startSession(builder.build(), composition, outPath, exported);

        } catch (Exception e) {
            // Any exception while building the composition or starting the session goes to the
            // same callback as an export failure.
            exported.onException(e);
        }
    }

}
