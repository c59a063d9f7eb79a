/*
 * Supplies the three fixed pages of the home pager, in the order practice, homework and me, all
 * created up front in the constructor. getItem returns these same instances by index instead of
 * building new ones, so the count is always 3.
 */
package com.minobex.uzlearning.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.minobex.uzlearning.fragment.HomeworkFragment;
import com.minobex.uzlearning.fragment.MeFragment;
import com.minobex.uzlearning.fragment.PracticeFragment;

import java.util.ArrayList;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;
    /**
     * Held in its own field besides the list; it is the page at index 0.
     */
    private PracticeFragment practiceFragment;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
        practiceFragment = new PracticeFragment();
        fragments.add(practiceFragment);
        fragments.add(new HomeworkFragment());
        fragments.add(new MeFragment());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
