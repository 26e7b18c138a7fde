package app.status.ui;

import android.view.ViewGroup;

import androidx.fragment.app.p0_2;
import androidx.fragment.app.x_2;

import java.util.ArrayList;

/**
 * Pages and titles are kept in two parallel lists. addFragment appends to both, so a page and its
 * title share the same index.
 */
public final class TabPagerAdapter extends h3.a_2 {
    public final ArrayList fragments;
    public final ArrayList fragmentTitles;
    public final int pageLimit;
    public final p0_2 fragmentManager;
    public boolean pendingUpdate;
    public androidx.fragment.app.a_2 curTransaction = null;
    public x_2 currentFragment = null;

    public TabPagerAdapter(p0_2 fm) {
        fragmentManager = fm;
        pageLimit = 1;
        fragments = new ArrayList();
        fragmentTitles = new ArrayList();
    }

    @Override
    public final int b() {
        return fragments.size(); // ArrayList#size
    }

    @Override
    public final void a(x_2 fragment) {
        // The transaction is created on the first removal and then reused by later removals.
        if (curTransaction == null) {
            curTransaction = new androidx.fragment.app.a_2(fragmentManager);
        }
        curTransaction.e(fragment);
        // Forget the current page when it is the one being removed, so no reference to it is kept
        // afterwards.
        if (fragment.equals(currentFragment)) {
            currentFragment = null;
        }
    }

    @Override
    public final void d(ViewGroup container) {
        // -1 is View.NO_ID. The pager container must have a real id, otherwise this throws at
        // once.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
    public final void addFragment(x_2 fragment, String title) {
        fragments.add(fragment);
        fragmentTitles.add(title);
    }
}
