/*
 * Lets the user pick a sequence of media, previews it, and starts the export of a story video.
 * Picked URIs collect in selectedMedia, which the horizontal RecyclerView adapter shares, and
 * refreshCounter keeps the counter, the export button and the preview in step with that list. Only
 * the first item is previewed, and the blur spinner setting decides whether it is shown fitted
 * over a blurred copy or cropped to fill. exportStory hands a copy of the list, a frame size and
 * the blur flag to a BackgroundTask on its own thread. writeFramedImage renders one still image
 * into a JPEG of that frame size in either style.
 */
package com.belvifen.mifistatut;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.SelectedMediaAdapter;
import app.callbacks.StoryCreatorClickListener;
import app.callbacks.StoryCreatorSpinnerListener;
import app.callbacks.StoryPickResultCallback;

import app.main.Strings;
import app.main.VideoJoiner;

import app.media.BackgroundTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import effects.AccountLimits;

public class StoryCreatorActivity extends AppCompatActivity {

    /**
     * Used wherever this class needs a literal 0, including as listener index and spinner
     * fallback.
     */
    public static final int ZERO = 0;

    /**
     * Registered as a field initializer so it exists before the activity is started, as the
     * activity result API requires.
     */
    public final ActivityResultLauncher<android.content.Intent> pickMediaLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new StoryPickResultCallback(this));

    public RecyclerView selectedMediaView;
    public SelectedMediaAdapter selectedMediaAdapter;
    /**
     * Shared by reference with selectedMediaAdapter, so any change here must be followed by
     * refreshCounter for the list to redraw.
     */
    public final ArrayList<Uri> selectedMedia = new ArrayList<>();

    public Button pickMediaButton;
    public Button exportButton;
    public ImageButton cancelButton;
    public TextView selectedCountText;
    public TextView loadingText;
    public LinearLayout loadingLayout;
    public ImageView blurBackgroundImage;
    public ImageView previewImage;

    public TextureView videoPreview;
    public Button playPauseButton;
    public MediaPlayer mediaPlayer;
    public Surface videoSurface;
    public String selectedPath = null;
    /**
     * Read by updatePreview and exportStory; starts true, matching the blur spinner's first entry.
     */
    public boolean blurEnabled = true;
    /** The preview fills the view (crops) when the story was framed without blur. */
    public boolean fillMode = false;

    public Spinner formatSpinner;
    public Spinner blurSpinner;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_creator);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        pickMediaButton = findViewById(R.id.btnPickMedia);
        exportButton = findViewById(R.id.btnExportFinal);
        cancelButton = findViewById(R.id.btnCancel);
        playPauseButton = findViewById(R.id.btnPlayPause);
        loadingLayout = findViewById(R.id.layoutLoading);
        loadingText = findViewById(R.id.tvLoadingText);
        selectedCountText = findViewById(R.id.tvSelectedCount);
        selectedMediaView = findViewById(R.id.rvSelectedMedia);
        blurBackgroundImage = findViewById(R.id.ivBlurBackground);
        previewImage = findViewById(R.id.ivPreviewMedia);
        videoPreview = findViewById(R.id.videoPreviewView);
        formatSpinner = findViewById(R.id.spinnerFormat);
        blurSpinner = findViewById(R.id.spinnerBlur);

        String[] formatOptions = {
                Strings.translate("📱 Story (9:16)"),
                Strings.translate("⏹ Carré (1:1)"),
                Strings.translate("🖥 Paysage (16:9)")
        };
        formatSpinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, formatOptions));

        String[] blurOptions = {
                Strings.translate("✨ Flou d'arrière-plan"),
                Strings.translate("🚫 Pas de flou (Plein)")
        };
        blurSpinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, blurOptions));

        // The second argument tells the shared listener class which spinner fired: 0 for format, 1
        // for blur.
        formatSpinner.setOnItemSelectedListener(new StoryCreatorSpinnerListener(this, ZERO));

        blurSpinner.setOnItemSelectedListener(new StoryCreatorSpinnerListener(this, 1));

        selectedMediaView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter wraps selectedMedia itself rather than a copy, so later edits to the list
        // show up after notifyDataSetChanged.
        selectedMediaAdapter = new SelectedMediaAdapter(selectedMedia, new StoryPickResultCallback(this));
        selectedMediaView.setAdapter(selectedMediaAdapter);

        // The four buttons share one listener class and are told apart by the index 0 to 3.
        pickMediaButton.setOnClickListener(new StoryCreatorClickListener(this, ZERO));
        cancelButton.setOnClickListener(new StoryCreatorClickListener(this, 1));
        exportButton.setOnClickListener(new StoryCreatorClickListener(this, 2));
        playPauseButton.setOnClickListener(new StoryCreatorClickListener(this, 3));
    }

    @Override
    public final void onDestroy() {
        // The joiner session is released before the local player and the activity's own teardown.
        VideoJoiner.releaseActiveSession();
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // MediaPlayer calls can throw IllegalStateException in some player states, so failures
        // here are swallowed and the pause is simply skipped.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setText(Strings.translate("▶ Aperçu"));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The preview player is released and hidden first so it does not hold decoder resources while
     * the video is generated.
     */
    public final void exportStory() {
        releasePlayer();
        videoPreview.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText(Strings.translate("Génération de la vidéo..."));

        // Position 1 gives a 720x720 frame and 2 gives 1280x720. Any other value, including 0 or
        // -1 when nothing is selected, falls through to the 720x1280 story frame.
        int f = (formatSpinner != null) ? formatSpinner.getSelectedItemPosition() : ZERO;
        int[] targetSize;

        if (f == 1) {
            targetSize = new int[]{720, 720};
        } else if (f == 2) {
            targetSize = new int[]{1280, 720};
        } else {
            targetSize = new int[]{720, 1280};
        }

        boolean finalBlurEnabled = blurEnabled;
        // Recorded here, at export time, so the framing choice used for this export is kept in
        // fillMode.
        fillMode = !blurEnabled;
        // The background thread gets a snapshot, so edits to selectedMedia during generation do
        // not reach the running task.
        ArrayList<Uri> uriCopy = new ArrayList<>(selectedMedia);
        new Thread(new BackgroundTask(this, uriCopy, targetSize, finalBlurEnabled,
                2)).start();
    }

    /**
     * Safe to call repeatedly: each resource is released at most once and its field is nulled, and
     * release errors are ignored.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            try {
                videoSurface.release();
            } catch (Exception ignored) {
            }
            videoSurface = null;
        }
    }

    /**
     * refreshCounter returns early from updatePreview on an empty list, so the preview views are
     * hidden here explicitly.
     */
    public final void clearSelection() {
        selectedMedia.clear();
        refreshCounter();
        selectedPath = null;
        releasePlayer();
        videoPreview.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        blurBackgroundImage.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * With no media the current preview is left as it is.
     */
    public final void updatePreview() {
        if (selectedMedia.isEmpty()) {
            return;
        }
        Uri currentUri = selectedMedia.get(ZERO);

        if (blurEnabled) {
            blurBackgroundImage.setVisibility(View.VISIBLE);
            // FIT_CENTER over a blurred copy mirrors the fitted framing that writeFramedImage
            // draws when blur is on. CENTER_CROP below mirrors its fill framing.
            previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(this)
                    .load(currentUri)
                    .apply(new RequestOptions().transform(new AccountLimits()))
                    .into(blurBackgroundImage);
        } else {
            blurBackgroundImage.setVisibility(View.GONE);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        Glide.with(this).load(currentUri).into(previewImage);
    }

    public final void refreshCounter() {
        selectedMediaAdapter.notifyDataSetChanged();
        selectedCountText.setText(Strings.translate("SÉQUENCE (") + selectedMedia.size() + ")");
        exportButton.setEnabled(!selectedMedia.isEmpty());
        // An empty list both disables export and dims the button to 30% opacity.
        exportButton.setAlpha(selectedMedia.isEmpty() ? 0.3f : 1.0f);
        updatePreview();
    }

    /**
     * Decodes src at reduced size, applies EXIF rotation, draws it centered into a W by H canvas
     * and writes a JPEG at quality 92 to dst. It throws if the image cannot be decoded.
     */
    public final void writeFramedImage(Uri src, File dst, int W, int H, boolean blurEnabled) throws Exception {
        // For a 720x1280 frame reqMax is 2560.
        int reqMax = Math.max(W, H) * 2;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(src)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        // Largest power-of-two subsampling that keeps the image at least twice the target size
        int sample = 1;
        // Example: a 6000x4000 source with reqMax 2560 gives 6000/2 = 3000 >= 2560, so sample
        // becomes 2. Then 6000/4 = 1500 fails the test, and the image decodes at 3000x2000.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= reqMax) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bmp;
        // The stream is opened again because the bounds pass consumed the first one.
        try (InputStream in2 = getContentResolver().openInputStream(src)) {
            bmp = BitmapFactory.decodeStream(in2, null, opts);
        }
        if (bmp == null) {
            throw new Exception("Image illisible");
        }
        // Apply the EXIF orientation; failures leave the image as decoded
        if (Build.VERSION.SDK_INT >= 24) {
            try (InputStream ex = getContentResolver().openInputStream(src)) {
                int or = new ExifInterface(ex).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are handled; mirrored orientations fall through
                // to 0 and are drawn unrotated.
                int deg = (or == ExifInterface.ORIENTATION_ROTATE_90) ? 90
                        : (or == ExifInterface.ORIENTATION_ROTATE_180) ? 180
                        : (or == ExifInterface.ORIENTATION_ROTATE_270) ? 270 : 0;
                if (deg != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(deg);
                    Bitmap rot = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                    // createBitmap can return the same instance, so the source is recycled only
                    // when a new bitmap was made.
                    if (rot != bmp) {
                        bmp.recycle();
                    }
                    bmp = rot;
                }
            } catch (Exception ignored) {
            }
        }
        Bitmap out = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Example: a 3000x2000 bitmap in a 720x1280 frame gives ratios 0.24 and 0.64. Fill takes
        // 0.64 (1920x1280, sides cropped), and fit takes 0.24 (720x480, centered with 400 px above
        // and below).
        float scaleFill = Math.max((float) W / bmp.getWidth(), (float) H / bmp.getHeight());
        float scaleFit = Math.min((float) W / bmp.getWidth(), (float) H / bmp.getHeight());
        if (blurEnabled) {
            // Blurred background: draw into a tiny bitmap, then upscale it over the whole frame and darken it
            int lowW = Math.max(8, W / 24);
            int lowH = Math.max(8, H / 24);
            Bitmap small = Bitmap.createBitmap(lowW, lowH, Bitmap.Config.ARGB_8888);
            Canvas sc = new Canvas(small);
            // Scaled to cover the small bitmap, so the blurred layer has no empty edges.
            float up = Math.max((float) lowW / bmp.getWidth(), (float) lowH / bmp.getHeight());
            float bw = bmp.getWidth() * up;
            float bh = bmp.getHeight() * up;
            sc.drawBitmap(bmp, null, new RectF((lowW - bw) / 2, (lowH - bh) / 2,
                    (lowW + bw) / 2, (lowH + bh) / 2), paint);
            canvas.drawBitmap(small, null, new RectF(ZERO, ZERO, W, H), paint);
            small.recycle();
            canvas.drawColor(Color.parseColor("#55000000"));
        } else {
            canvas.drawColor(Color.BLACK);
        }
        // Blur mode fits the whole image over the background, while no-blur mode fills the frame
        // over black and crops the overflow.
        float s = blurEnabled ? scaleFit : scaleFill;
        float dw = bmp.getWidth() * s;
        float dh = bmp.getHeight() * s;
        canvas.drawBitmap(bmp, null, new RectF((W - dw) / 2, (H - dh) / 2, (W + dw) / 2, (H + dh) / 2), paint);
        bmp.recycle();
        try (FileOutputStream fos = new FileOutputStream(dst)) {
            // The finally block recycles the output bitmap even when compression or the stream
            // fails.
            out.compress(Bitmap.CompressFormat.JPEG, 92, fos);
        } finally {
            out.recycle();
        }
    }
}
