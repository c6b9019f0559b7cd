package com.dordalix.cool1001games.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One pager page per added fragment. The one-argument constructor keeps
 * BEHAVIOR_SET_USER_VISIBLE_HINT, so each page change calls setUserVisibleHint, where the
 * fragments do their setup.
 */
@SuppressWarnings("deprecation")
public class FragmentAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Inserts the fragment at page index, shifting later pages up.
     */
    public void addFragment(int index, Fragment fragment) {
        fragments.add(index, fragment);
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
