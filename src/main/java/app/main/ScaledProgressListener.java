/*
 * Wraps a DownloadCallback and forwards each callback to it; both values of variant take the same
 * path.
 */
package app.main;

public final class ScaledProgressListener implements DownloadCallback {
    public final DownloadCallback delegate;
    public final int variant;

    public ScaledProgressListener(DownloadCallback delegate, int variant) {
        this.variant = variant;
        this.delegate = delegate;
    }

    @Override
    public final void onMessage(String outputPath) {
        if (variant != 1) {
            delegate.onMessage(outputPath);
            return;
        }
        delegate.onMessage(outputPath);
    }

    @Override
    public final void onException(Exception e) {
        if (variant != 1) {
            delegate.onException(e);
            return;
        }
        delegate.onException(e);
    }

    // Ramène la progression dans la plage 15 à 100 %.
    @Override
    public final void onHttpError(int progress, String message) {
        if (variant != 1) {
            // Integer arithmetic: 0 maps to 15, 50 to 15 + 4250/100 = 57, and 100 to 100. Progress
            // thus continues above the analysis ticks, which stop at 14.
            delegate.onHttpError(15 + (progress * 85) / 100, message);
            return;
        }
        delegate.onHttpError(15 + (progress * 85) / 100, message);
    }

    @Override
    public final void onFileSaved(String path) {
        if (variant != 1) {
            delegate.onFileSaved(path);
            return;
        }
        delegate.onFileSaved(path);
    }
}
