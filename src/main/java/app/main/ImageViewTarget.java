package app.main;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import n4.c_2;

/**
 * Subclass of c_2 that shows its results in one ImageView. f sets a Drawable, and g casts its
 * argument to Bitmap and sets it, so a non-Bitmap argument throws ClassCastException.
 */
public final class ImageViewTarget extends c_2 {
    public final ImageView imageView;
    public ImageViewTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void f(Drawable drawable) {
        this.imageView.setImageDrawable(drawable);
    }

    @Override
    public final void g(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        this.imageView.setImageBitmap(bitmap);
    }
}
