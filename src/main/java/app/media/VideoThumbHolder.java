/*
 * RecyclerView row holder that looks up two ImageViews inside its FrameLayout once, at
 * construction, by the tags "thumb" and "vico".
 */
package app.media;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class VideoThumbHolder extends RecyclerView.ViewHolder {

    public final ImageView thumbView;
    public final ImageView vicoView;

    public VideoThumbHolder(FrameLayout frameLayout) {

        super(frameLayout);

        thumbView = frameLayout.findViewWithTag("thumb");

        vicoView = frameLayout.findViewWithTag("vico");
    }

}
