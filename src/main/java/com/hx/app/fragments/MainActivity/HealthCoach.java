/*
 * Shows a two-tab pager inside this fragment, with a chat page first and a feed page second.
 * onCreateView inflates the layout, builds a TabPagerAdapter on the child fragment manager, styles
 * the tab strip and binds it to the pager. The adapter takes the page count and tab titles from
 * its TITLES array and creates the page fragments on demand, keeping a single chat instance. Each
 * change of selected page sends an analytics event through the application's Mixpanel instance.
 */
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

import com.astuetz.PagerSlidingTabStrip;
import com.hx.app.R;
import com.hx.app.application.ApplicationController;
import com.hx.app.fragments.HealthPackage.Chat;
import com.hx.app.fragments.HealthPackage.Feed;
import com.hx.app.utils.CommonFunction;

public class HealthCoach extends Fragment {
    Context context;
    TabPagerAdapter tpa;

    public HealthCoach() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_coach, container, false);
        // The activity context is kept in a field because the dp-to-pixel conversion below needs
        // it.
        context = getActivity();

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested inside this fragment, so
        // their lifecycle follows this fragment rather than the activity.
        tpa = new TabPagerAdapter(getChildFragmentManager());
        pager.setAdapter(tpa);
        // One page is kept alive on each side of the current one, so with only two pages both stay
        // loaded.
        pager.setOffscreenPageLimit(1);

        // Bind the tabs to the ViewPager
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The tabs stretch to share the full width of the strip.
        tabs.setShouldExpand(true);
        tabs.setIndicatorHeight(CommonFunction.dpToPixels(context,5));
        tabs.setIndicatorColor(Color.parseColor("#D65B4A"));
        tabs.setTextColor(Color.parseColor("#FFFFFF"));
        tabs.setBackgroundColor(Color.parseColor("#494046"));
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the TITLES order: 0 is the chat page and 1 is the feed page. An
                // event fires on each change of selected page, but the page shown first when the
                // pager opens does not trigger one.
                if(position == 0)
                    ApplicationController.getInstance().getMixpanelInstance().track("Chat opened");
                else if(position == 1)
                    ApplicationController.getInstance().getMixpanelInstance().track("Feed opened");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This is called last, after the adapter is set, because the strip reads its tab count and
        // titles from the pager's adapter.
        tabs.setViewPager(pager);


        return view;
    }

    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The order of this array sets both the tab labels and the page count, and it must match
         * the cases in getItem.
         */
        private final String[] TITLES = {"COACH", "FEED"};

        Chat chatFragment;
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
            Fragment fragment = null;
            switch (i) {
                case 0:
                    // The chat fragment is created once and reused for later requests from this
                    // adapter, while the feed page gets a new instance each time.
                    if (chatFragment==null)
                        chatFragment = new Chat();
                    fragment = chatFragment;
                    break;
                case 1:
                    fragment = new Feed();
                    break;
            }
            return fragment;
        }

    }
}
