/*
 * Base class for screens that show Tab objects in a ViewPager with a TabLayout strip. A subclass
 * calls setupWithViewPager, which asks initializeTabs for the tabs and connects the pager, its
 * adapter and this activity as page listener. currentTab records the visible tab, so pause, resume
 * and page changes can be passed to it. Calls into tabs are wrapped in catch-all blocks, so a
 * missing array or a bad index is ignored rather than thrown.
 */
package com.soldavo.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldavo.android.R;
import com.soldavo.android.ui.Tab;

public abstract class TabbedBrowseActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private Tab[] tabs;
    private int currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabbed_browse);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Before setupWithViewPager runs, tabs is null. The resulting exception is swallowed
            // here and in onResume.
            tabs[currentTab].onActivityPaused();
        } catch (Throwable ignore) {
            // fail gracefully
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            tabs[currentTab].onActivityResumed();
        } catch (Throwable ignore) {
            // fail gracefully
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do
    }

    @Override
    public void onPageSelected(int position) {
        // The tab being left gets onHidden before the new one is made visible.
        if (currentTab != -1) {
            try {
                tabs[currentTab].onHidden();
            } catch (Throwable ignore) {
                // fail gracefully
            }
        }
        setCurrentVisibleTab(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do
    }

    /**
     * Asks the tab at position whether a screen view should be tracked, then tells it that it is
     * visible. currentTab changes only if both calls succeed, so an out-of-range position leaves
     * the previous tab recorded.
     */
    public final void setCurrentVisibleTab(int position, boolean considerTrackingShow) {
        try {
            tabs[position].shouldConsiderTrackingShow(considerTrackingShow);
            tabs[position].onVisible();
            currentTab = position;
        } catch (Throwable ignore) {
            // fail gracefully
        }
    }

    public final void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    protected final void setupWithViewPager(Long highlightedTabPosition) {
        // The tabs array is shared by this activity, for lifecycle calls, and by the pager
        // adapter, for views and titles, so both use the same Tab objects.
        tabs = initializeTabs(highlightedTabPosition);

        final com.soldavo.android.ui8.widget.ViewPager viewPager = (com.soldavo.android.ui8.widget.ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabsPagerAdapter(this, tabs));
        viewPager.addOnPageChangeListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // TabLayout takes its tab titles from the adapter's getPageTitle and keeps its selection
        // in step with the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    protected abstract Tab[] initializeTabs(Long highlightedTabPosition);

    private static final class TabsPagerAdapter extends PagerAdapter {

        private final Tab[] tabs;
        private final LayoutInflater inflater;

        public TabsPagerAdapter(Context context, Tab[] tabs) {
            // A null array becomes an empty one, so getCount returns 0 and the pager shows
            // nothing.
            if (tabs == null) {
                this.tabs = new Tab[0];
            } else {
                this.tabs = tabs;
            }

            inflater = LayoutInflater.from(context);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The inflated view itself is returned as the page key, which is why isViewFromObject
            // compares by identity.
            final View view = tabs[position].inflate(inflater, container, position);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the pager before the tab is told it was destroyed, so the
            // tab can rebuild it when instantiateItem is called again for that position.
            container.removeView((View) object);
            tabs[position].onDestroyed();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final int getCount() {
            return this.tabs.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return tabs[position].getTabTitle();
        }
    }
}
