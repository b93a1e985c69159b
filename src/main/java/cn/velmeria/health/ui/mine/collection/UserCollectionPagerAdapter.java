/*
 * Supplies the collection screen's pages, one per tag in the list it is given and in that order.
 * Each page is a new fragment chosen by its tag: the drugs tag gives the drug list, the knowledge
 * tag the article list, and any other tag the doctor list.
 */
package cn.velmeria.health.ui.mine.collection;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.velmeria.health.ui.mine.collection.fragment.CollectionDoctorFragment;
import cn.velmeria.health.ui.mine.collection.fragment.CollectionDrugsFragment;
import cn.velmeria.health.ui.mine.collection.fragment.CollectionFragment;
import cn.velmeria.health.ui.mine.collection.fragment.CollectionNewsFragment;

import java.util.List;

/**
 * The pages of the collection screen, one per tag in the given order: the collected doctors, drugs
 * and knowledge articles.
 */
public class UserCollectionPagerAdapter extends FragmentPagerAdapter {
    private final List<String> tags;

    public UserCollectionPagerAdapter(FragmentManager fm, List<String> tags) {
        super(fm);
        this.tags = tags;
    }

    @Override
    public Fragment getItem(int position) {
        String tag = tags.get(position);
        if (CollectionFragment.TAG_DRUGS.equals(tag)) {
            return new CollectionDrugsFragment();
        } else if (CollectionFragment.TAG_KNOWLEDGE.equals(tag)) {
            return new CollectionNewsFragment();
        }
        // The fallback for every other tag, so an unrecognised tag still yields a doctor page
        // rather than none.
        return new CollectionDoctorFragment();
    }

    @Override
    public int getCount() {
        // The tag list is held by reference, so its size at call time is the page count.
        return tags.size();
    }
}
