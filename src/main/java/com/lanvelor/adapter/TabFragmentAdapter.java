/*
 * Pages through a list of BaseFragment instances given to setFragments, and reports zero pages
 * until a list is set.
 */
package com.lanvelor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.home.fragment.BaseFragment;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public TabFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Returns the stored fragment itself. It is valid only after setFragments has supplied a list
     * longer than position.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void setFragments(List<BaseFragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
