/*
 * Hands out ImageRequestBuilder instances from the builder methods overridden here: l constructs
 * one from the inherited fields a and b, and the others cast the superclass result to that type. w
 * makes sure options reaching the superclass are ImageRequestOptions.
 */
package app.callbacks;

import android.net.Uri;

import java.io.File;

import app.imageload.ImageOptions;

public final class GlideRequestManager extends com.bumptech.glide.n_2 {
    protected GlideRequestManager() {
        super(null, null, null, null);
    }

    @Override
    public final com.bumptech.glide.l_2 l(Class resourceClass) {
        return
                new ImageRequestBuilder(a, this, resourceClass, b);
    }

    @Override
    public final com.bumptech.glide.l_2 m() {
        // The cast throws ClassCastException if the superclass returns some other builder type.
        return (ImageRequestBuilder) super.m();
    }

    @Override
    public final com.bumptech.glide.l_2 n() {
        return (ImageRequestBuilder) super.n();
    }

    @Override
    public final com.bumptech.glide.l_2 q(Uri uri) {
        return (ImageRequestBuilder) super.q(uri);
    }

    @Override
    public final com.bumptech.glide.l_2 r(File file) {
        return (ImageRequestBuilder) super.r(file);
    }

    @Override
    public final com.bumptech.glide.l_2 s(Object model) {
        return (ImageRequestBuilder) super.s(model);
    }

    @Override
    public final com.bumptech.glide.l_2 t(String url) {
        return (ImageRequestBuilder) super.t(url);
    }

    @Override
    public final void w(ImageOptions options) {
        // Options already of that type pass straight up; others are first applied onto a fresh
        // ImageRequestOptions.
        if (options instanceof ImageRequestOptions) {
            super.w(options);
        } else {
            super.w(new ImageRequestOptions().apply(options));
        }
    }

}
