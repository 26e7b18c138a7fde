/*
 * Runnable that holds one ImagesFragment and an integer code, and when run turns that code into
 * one step on the fragment. The steps are: redraw the adapter, finish loading, hide loading or
 * reload images.
 */
package app.media;

public final class DeferredAction implements Runnable {
    public final int action;
    public final ImagesFragment fragment;

    public DeferredAction(ImagesFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> {
                if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
            }
            case 1 -> ImagesFragment.finishLoading(fragment);
            case 2 -> ImagesFragment.finishLoading(fragment);
            case 3 -> ImagesFragment.finishLoading(fragment);
            case 4 -> fragment.loadImages();
            case 5 -> ImagesFragment.hideLoading(fragment);
            case 6 -> ImagesFragment.hideLoading(fragment);
            case 7 -> ImagesFragment.hideLoading(fragment);
            default -> {
                // Only the default code checks that the fragment is still attached with a context
                // before reloading. Code 4 calls loadImages with no such check.
                if (!fragment.isAdded() || fragment.getContext() == null) return;
                fragment.loadImages();
            }
        }
    }
}
