/*
 * Builds and starts a Media3 export that plays the input file, then the two other files with their
 * merge results, as one sequence. It acts only when requestCode equals VideoJoiner.frameMode. The
 * effect list (scaling and an optional background overlay) is built first, applied to the input
 * item and also handed to VideoJoiner.buildMediaSource for the other two items. Effect code 3
 * turns the job into audio-only AAC output. Any exception during setup goes to the listener's
 * onException, and no session is started.
 */
package app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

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
import com.belvifen.mifistatut.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VideoExportTask implements Runnable {
    public final int requestCode;
    public final Context context;
    public final File inputFile;
    public final File firstFile;
    public final File secondFile;
    public final MergeResult firstRelation;
    public final MergeResult secondRelation;
    public final int compressionMode;
    public final int effectCode;
    public final boolean withBackground;
    public final String outputPath;
    public final int[] resolution;
    public final DownloadCallback listener;

    public VideoExportTask(int requestCode, Context context, File inputFile, File firstFile, File secondFile, MergeResult firstRelation, MergeResult secondRelation, int compressionMode, int effectCode, boolean withBackground, String outputPath, int[] resolution, ScaledProgressListener listener) {
        this.requestCode = requestCode;
        this.context = context;
        this.inputFile = inputFile;
        this.firstFile = firstFile;
        this.secondFile = secondFile;
        this.firstRelation = firstRelation;
        this.secondRelation = secondRelation;
        this.compressionMode = compressionMode;
        this.effectCode = effectCode;
        this.withBackground = withBackground;
        this.outputPath = outputPath;
        this.resolution = resolution;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int requestCode = this.requestCode;
        Context context = this.context;
        File inputFile = this.inputFile;
        File firstFile = this.firstFile;
        File secondFile = this.secondFile;
        MergeResult firstRelation = this.firstRelation;
        MergeResult secondRelation = this.secondRelation;
        int compressionMode = this.compressionMode;
        int effectCode = this.effectCode;
        boolean withBackground = this.withBackground;
        String outputPath = this.outputPath;
        int[] resolution = this.resolution;
        DownloadCallback listener = this.listener;
        // With any other request code the task does nothing and the listener is never called.
        if (requestCode == VideoJoiner.frameMode) {
            try {
                ArrayList effects = new ArrayList();
                // An explicit resolution wins over effectCode and scales each frame to fit within
                // width by height, keeping the aspect ratio. Otherwise codes 0 and 3 scale to a
                // height of 480, code 1 to 720, and other codes keep the source size.
                if (resolution != null) {
                    effects.add(Presentation.createForWidthAndHeight(resolution[0], resolution[1], Presentation.LAYOUT_SCALE_TO_FIT));
                } else if (effectCode == 0 || effectCode == 3) {
                    effects.add(Presentation.createForHeight(480));
                } else if (effectCode == 1) {
                    effects.add(Presentation.createForHeight(720));
                }

                // The overlay is added only when the drawable decodes; a null bitmap simply leaves
                // it out.
                if (withBackground) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.back);
                    if (bitmap != null)
                        effects.add(new OverlayEffect(ImmutableList.of(new BitmapAnimationSource(bitmap))));
                }

                final ArrayList itemSource = new ArrayList();
                Uri inputUri = Uri.fromFile(inputFile);
                MediaItem.Builder inputBuilder = new MediaItem.Builder();
                inputBuilder.setUri(inputUri);
                MediaItem inputItem = inputBuilder.build();
                // The effects are copied into this item at this point, as video effects only, with
                // an empty audio processor list.
                EditedMediaItem inputmedia = new EditedMediaItem.Builder(inputItem)
                    .setEffects(new Effects(ImmutableList.of(), ImmutableList.copyOf(effects))).build();
                itemSource.add(inputmedia);
                EditedMediaItem firstAudio = VideoJoiner.buildMediaSource(firstFile, firstRelation,
                    compressionMode, effects);
                itemSource.add(firstAudio);
                EditedMediaItem secondAudio = VideoJoiner.buildMediaSource(secondFile, secondRelation,
                    compressionMode, effects);
                itemSource.add(secondAudio);

                // There is a single sequence, so the items play one after another in list order.
                // Audio-only output (effect code 3) drops the video of every item.
                if (effectCode == 3) {
                    for (int i = 0; i < itemSource.size(); i++)
                        itemSource.set(i, ((EditedMediaItem) itemSource.get(i)).buildUpon().setRemoveVideo(true).build());
                }
                // withAudioFrom builds an audio-only sequence to match the video removed above;
                // other codes keep both tracks.
                List sequences = Arrays.asList(new EditedMediaItemSequence[]{
                    effectCode == 3 ? EditedMediaItemSequence.withAudioFrom(itemSource) : EditedMediaItemSequence.withAudioAndVideoFrom(itemSource)});
                Assertions.checkArgument(!sequences.isEmpty(),
                    "The composition must contain at least one EditedMediaItemSequence.");

                ImmutableList<EditedMediaItemSequence> videosources = ImmutableList.copyOf((List<EditedMediaItemSequence>) sequences);

                // experimentalSetForceAudioTrack asks Media3 to always output an audio track, even
                // when an item carries no audio.
                Composition composition = new Composition.Builder(videosources)
                    .setVideoCompositorSettings(VideoCompositorSettings.DEFAULT)
                    .setEffects(Effects.EMPTY).experimentalSetForceAudioTrack(true).build();
                Transformer.Builder transform = new Transformer.Builder(context);

                if (effectCode == 3) {
                    // audio/mp4a-latm is the AAC type. It is set only for audio-only exports;
                    // other codes keep the transformer's default audio format.
                    String mimeType = MimeTypes.normalizeMimeType("audio/mp4a-latm");
                    Assertions.checkArgument(MimeTypes.isAudio(mimeType), "Not an audio MIME type: " + mimeType);
                    transform.setAudioMimeType(mimeType);
                }

                // Hands the transformer, composition, output path and listener to
                // VideoJoiner.startSession; no completion is reported from here.
                VideoJoiner.startSession(transform.build(), composition, outputPath, listener);
            } catch (Exception e) {
                if (listener != null)
                    listener.onException(e);
            }
        }
    }
}
