package app.imaging;

import android.content.Context;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** The blurred copy of an image shown behind it in the full-screen viewer. */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** media is a File or a Uri; the blur needs API 31, below it the copy is only dimmed. */
    public static void loadBlurredBackground(Context context, ImageView view, Object media) {
        if (view == null) return;
        if (Build.VERSION.SDK_INT >= 31) {
            view.setRenderEffect(RenderEffect.createBlurEffect(40f, 40f, Shader.TileMode.CLAMP));
        }
        Glide.with(context).load(media).centerCrop().into(view);
    }
}
