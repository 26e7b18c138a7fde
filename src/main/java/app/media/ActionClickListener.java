/*
 * Carries out one of three processing actions on the owning studio fragment, chosen by the mode
 * fixed at construction. Cancelling resets the processing flags on the fragment and in VideoUtils,
 * then tears down the progress views.
 */
package app.media;

import android.content.Context;
import android.view.View;

import app.main.VideoJoiner;
import app.main.VideoUtils;
import app.util.ToastHelper;

/**
 * Clics liés au traitement : 0 réaffiche la boîte de progression, 1 annule le traitement,
 * sinon bascule vers la progression flottante.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final StudioFragment owner;

    public ActionClickListener(StudioFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        StudioFragment f = this.owner;
        if(this.mode==0) {
            f.showProcessingDialog(f.progressMessage);

        }else if(this.mode == 1) {
            // The cancel flags are set before any teardown. A pending import step that checks
            // fragment.cancelled then stops instead of moving on to the next media item.
            f.cancelled = true;
            f.processing = false;
            VideoUtils.cancelled = true;
            VideoJoiner.releaseActiveSession();
            f.dismissProcessingDialog();
            f.removeFloatingProgress();
            f.pendingFolder = null;
            Context ctx = f.appContext;
            // appContext is set by ResultHandler when a run starts. While it is still null, the
            // toast is skipped.
            if (ctx != null) {
                ToastHelper.show("Traitement annulé.", ctx, 0);
            }

        }else {
            f.dismissProcessingDialog();
            f.showFloatingProgress();
        }
    }
}
