/*
 * Serves a fixed list of fragments to the pager by position. The list passed in is kept, not
 * copied, so later changes to it show in getItem and getCount.
 */
package cn.velmeria.health.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the medicine search screen's store pager, one fragment each.
 */
public class StoreFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Page order is the order of this list.
     */
    private final List<? extends Fragment> fragments;

    public StoreFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
