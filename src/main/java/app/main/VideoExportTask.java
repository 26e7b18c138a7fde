package app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.effects.ImageOverlay;
import app.effects.MediaSettings;
import app.effects.ResizeEffect;
import app.media.InputMedia;
import app.media.InputMediaBuilder;
import app.media.MimeTypeUtil;
import app.transform.Composition;
import app.transform.EditedMediaItem;
import app.transform.EditedMediaItemSequence;
import app.transform.TransformerBuilder;
import app.transform.VideoEffects;

import com.google.common.collect.r2_2;
import com.belvifen.mifistatut.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds one sequence of three items (input, first, second) with shared effects, then starts the
 * export session.
 */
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
    public final ResultCallback listener;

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
        ResultCallback listener = this.listener;
        // If the request id is no longer current, the task does nothing.
        if (requestCode == VideoJoiner.currentRequestId) {
            try {
                ArrayList effects = new ArrayList();
                // An explicit resolution wins. Otherwise effect codes 0 and 3 resize to 480, code
                // 1 resizes to 720, and any other code keeps the source size.
                if (resolution != null) {
                    effects.add(ResizeEffect.create(resolution[0], resolution[1], 0));
                } else if (effectCode == 0 || effectCode == 3) {
                    effects.add(new ResizeEffect(-1, 480, 0));
                } else if (effectCode == 1) {
                    effects.add(new ResizeEffect(-1, 720, 0));
                }

                // If the drawable fails to decode, the overlay is skipped and the export still
                // goes ahead.
                if (withBackground) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.back);
                    if (bitmap != null)
                        effects.add(new ImageOverlay(com.google.common.collect.x0_2.s(new BitmapAnimationSource(bitmap))));
                }

                final ArrayList itemSource = new ArrayList();
                Uri inputUri = Uri.fromFile(inputFile);
                int defaultFlags = InputMedia.DEFAULT_FLAGS;
                InputMediaBuilder inputBuilder = new InputMediaBuilder();
                inputBuilder.uri = inputUri;
                InputMedia inputItem = inputBuilder.build();
                // The same effects list is applied to the input item and to both built sources.
                EditedMediaItem inputmedia = new EditedMediaItem(inputItem, false, false,
                    false, -9223372036854775807L, -2147483647,
                    new VideoEffects(r2_2.E, com.google.common.collect.x0_2.o(effects)));
                itemSource.add(inputmedia);
                EditedMediaItem firstAudio = VideoJoiner.buildMediaSource(firstFile, firstRelation,
                    compressionMode, effects);
                itemSource.add(firstAudio);
                EditedMediaItem secondAudio = VideoJoiner.buildMediaSource(secondFile, secondRelation,
                    compressionMode, effects);
                itemSource.add(secondAudio);

                // There is a single sequence, so the items play one after another in list order.
                List sequences = Arrays.asList(new EditedMediaItemSequence[]{
                    new EditedMediaItemSequence(itemSource, false)});
                com.bumptech.glide.d_2.a("The composition must contain at least one EditedMediaItemSequence.",
                    !sequences.isEmpty());

                com.google.common.collect.x0_2 videosources = com.google.common.collect.x0_2.o(sequences);

                Composition composition = new Composition(videosources, MediaSettings.DEFAULT,
                    VideoEffects.NONE, true,
                    false, false, 0, false);
                TransformerBuilder transform = new TransformerBuilder(context);

                // Effect code 3 turns on audio-only output with the AAC MIME type. The check
                // throws if the normalised type is not audio.
                if (effectCode == 3) {
                    transform.audioOnly = true;
                    String mimeType = MimeTypeUtil.normalize("audio/mp4a-latm");
                    com.bumptech.glide.d_2.a("Not an audio MIME type: " + mimeType, MimeTypeUtil.isAudio(mimeType));
                    transform.audioMimeType = mimeType;
                }

                VideoJoiner.startSession(transform.build(), composition, outputPath, listener);
            } catch (Exception e) {
                if (listener != null)
                    listener.onException(e);
            }
        }
    }
}
