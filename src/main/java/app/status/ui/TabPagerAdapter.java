/*
 * Serves a list of fragment pages and their tab titles to a ViewPager from two parallel lists that
 * addFragment keeps aligned by index.
 */
package app.status.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    public final ArrayList fragments;
    public final ArrayList fragmentTitles;

    public TabPagerAdapter(FragmentManager fm) {
        // Only the page on screen is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragments = new ArrayList();
        fragmentTitles = new ArrayList();
    }

    @Override
    public final int getCount() {
        return fragments.size(); // ArrayList#size
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (CharSequence) fragmentTitles.get(position);
    }

    /**
     * Fragment and title are appended together so position n maps to both; no notifyDataSetChanged
     * is called, which a pager needs if pages are added after it has read the count.
     */
    public final void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        fragmentTitles.add(title);
    }
}
