package com.hx.app.fragments.MainActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.hx.app.fragments.Statistics.Charts;
import com.hx.app.fragments.Statistics.LabTests;
import com.hx.app.fragments.Statistics.Prescription;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.ViewIdGenerator;

/**
 * Hosts three swipeable tabs, charts, lab reports and stored prescriptions, under a tab strip.
 */
public class Statistics extends Fragment {
    Context context;
    // Public because MainActivity reloads the charts page through tpa.getItem(0) after
    // StatisticsDetail returns.
    public TabPagerAdapter tpa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);

        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(context);
        tabs.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonFunction.dpToPixels(context, 48)));
        view.addView(tabs);

        ViewPager pager = new ViewPager(context);
        // The pager adds its pages to the container with this id, so it needs one.
        pager.setId(ViewIdGenerator.generateViewId());
        pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        view.addView(pager);

        // Nested fragments owned by this one, as in HealthCoach.
        tpa = new TabPagerAdapter(getChildFragmentManager());
        pager.setAdapter(tpa);
        // Keeps all three pages alive, so getItem(0) is always the charts page on screen.
        pager.setOffscreenPageLimit(2);

        tabs.setShouldExpand(true);
        tabs.setIndicatorHeight(CommonFunction.dpToPixels(context, 5));
        tabs.setIndicatorColor(Color.parseColor("#D65B4A"));
        tabs.setTextColor(Color.parseColor("#FFFFFF"));
        tabs.setBackgroundColor(Color.parseColor("#494046"));
        tabs.setViewPager(pager);

        return view;
    }

    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final String[] TITLES = {"CHARTS", "LAB TESTS", "PRESCRIPTIONS"};

        // Kept so that every getItem(0) returns the instance the pager shows.
        Charts charts;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    if (charts == null)
                        charts = new Charts();
                    return charts;
                case 1:
                    return new LabTests();
                default:
                    return new Prescription();
            }
        }
    }
}
