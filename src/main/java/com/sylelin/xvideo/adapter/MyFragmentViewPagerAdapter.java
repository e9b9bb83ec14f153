/*
 * Serves a ViewPager from a list of fragments that only grows. addFragments appends to the list,
 * and each position returns the fragment stored there.
 */
package com.sylelin.xvideo.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFragmentViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> list;
    private FragmentManager fragmentManager;

    public MyFragmentViewPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;

    }

    public void addFragments(Fragment... fragments) {
        // The list is created on first add. Until then getCount reports 0 pages.
        if (list == null)
            list = new ArrayList<Fragment>();
        List<Fragment> fragmentList = Arrays.asList(fragments);
        list.addAll(fragmentList);
        // Tells the pager the count has changed so the new pages appear.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Expects position to be below getCount, which needs addFragments to have run.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
