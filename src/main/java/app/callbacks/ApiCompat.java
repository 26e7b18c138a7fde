/*
 * Thin static wrappers around Android platform calls that exist only from API level 31: window and
 * view blur, rounded-corner queries on window insets, ContentInfo builders and media-metrics event
 * builders. Callers must check the SDK level before calling any of them. Each setter changes the
 * passed builder in place and returns nothing, so callers still build the result themselves.
 */
package app.callbacks;

import android.content.ClipData;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public abstract class ApiCompat {
    public static PlaybackStateEvent.Builder newPlaybackStateBuilder() {
        return new PlaybackStateEvent.Builder();
    }

    public static void blurWindowBackground(final Window window) {
        // The radius is in pixels and fixed at 22, so every window blurred through here gets the
        // same strength.
        window.setBackgroundBlurRadius(22);
    }

    public static RenderEffect blurEffect(final Shader.TileMode mode) {
        // Uses the same 60-pixel radius on both axes; the tile mode decides how pixels past the
        // edge are sampled while blurring.
        return RenderEffect.createBlurEffect(60f, 60f, mode);
    }

    public static void blurBehindParams(final WindowManager.LayoutParams params) {
        // Only changes the params object, with a fixed 60-pixel radius; nothing changes on screen
        // until the caller applies the params to a window.
        params.setBlurBehindRadius(60);
    }

    public static RoundedCorner topLeftCorner(final WindowInsets insets) {
        // Returns null when the display reports no rounded corner at that position.
        return insets.getRoundedCorner(0);
    }

    public static RoundedCorner topRightCorner(final WindowInsets insets) {
        return insets.getRoundedCorner(1);
    }

    public static void setContentFlags(final ContentInfo.Builder builder, final int flags) {
        builder.setFlags(flags);
    }

    public static void setContentExtras(final ContentInfo.Builder builder, final Bundle extras) {
        builder.setExtras(extras);
    }

    public static void setContentLinkUri(final ContentInfo.Builder builder, final Uri uri) {
        builder.setLinkUri(uri);
    }

    public static ContentInfo.Builder newContentInfoBuilder(final ClipData data, final int source) {
        return new ContentInfo.Builder(data, source);
    }

    public static void setTrackLanguage(final TrackChangeEvent.Builder builder, final String language) {
        builder.setLanguage(language);
    }

    public static void setTrackLanguageRegion(final TrackChangeEvent.Builder builder, final String languageRegion) {
        builder.setLanguageRegion(languageRegion);
    }

    public static void setTrackVideoFrameRate(final TrackChangeEvent.Builder builder, final float frameRate) {
        builder.setVideoFrameRate(frameRate);
    }

    public static void setTrackAudioSampleRate(final TrackChangeEvent.Builder builder, final int sampleRate) {
        builder.setAudioSampleRate(sampleRate);
    }
}
