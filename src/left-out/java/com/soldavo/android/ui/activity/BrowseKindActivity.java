/*
 * Shows one content kind, passed in the launching intent, as swipeable tabs under a TabLayout.
 * onCreate builds three kids-mode tabs or four regular tabs and hands that same array to a private
 * PagerAdapter that asks each Tab to inflate its own page. It then restores the selected index and
 * shows a one-time tip overlay. The field currentTab is the state the callbacks share:
 * onPageSelected moves it and toggles tab visibility, onPause and onResume forward to the tab it
 * names, and onSaveInstanceState stores it for recreation.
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
import com.soldavo.android.bean.Kind;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.SortOption;
import com.soldavo.android.service.TutorialPreferenceService;
import com.soldavo.android.ui.Tab;
import com.soldavo.android.ui.tab.FeaturedTab;
import com.soldavo.android.ui.tab.GenericKidsModeTab;
import com.soldavo.android.ui.tab.GenresTab;
import com.soldavo.android.ui.tab.PopularTab;
import com.soldavo.android.ui.tab.RecommendedTab;

public class BrowseKindActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public static final String EXTRA_KIND = BrowseKindActivity.class.getName() + ":EXTRA_KIND";
    private static final String EXTRA_CURRENT_TAB = BrowseKindActivity.class.getName() + ":EXTRA_CURRENT_TAB";

    /**
     * Index into tabs of the page currently shown; read by the lifecycle forwards and saved across
     * recreation.
     */
    private int currentTab;
    private Tab[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse_kind);

        // The intent must carry a Kind under EXTRA_KIND; its plural becomes the title, and its
        // name and id configure every tab.
        Kind kind = (Kind) getIntent().getSerializableExtra(EXTRA_KIND);

        getSupportActionBar().setTitle(kind.getPlural());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final KindName kindName = KindName.fromString(kind.getName());

        final com.soldavo.android.ui8.widget.ViewPager viewPager =
                (com.soldavo.android.ui8.widget.ViewPager) findViewById(R.id.view_pager);

        // Kids mode gets three tabs over the same kind that differ only in sort order (top,
        // recent, A-Z); the regular set has four tab types, and the recommended tab also receives
        // the pager.
        if (userPreferences.isKidsModeEnabled()) {
            tabs = new Tab[] {
                    new GenericKidsModeTab(this, deviceProfile, kindName, kind.getId(), SortOption.TOP, getString(R.string.tab_title_featured)),
                    new GenericKidsModeTab(this, deviceProfile, kindName, kind.getId(), SortOption.RECENT, getString(R.string.tab_title_new)),
                    new GenericKidsModeTab(this, deviceProfile, kindName, kind.getId(), SortOption.AZ, getString(R.string.tab_title_az))
            };
        } else {
            tabs = new Tab[] {
                    new GenresTab(this, kindName, kind.getId()),
                    new PopularTab(this, deviceProfile, kindName, kind.getId()),
                    new RecommendedTab(this, viewPager, deviceProfile, kindName, kind.getId()),
                    new FeaturedTab(this, deviceProfile, kindName, kind.getId())
            };
        }

        viewPager.setAdapter(new TabPagerAdapter(this, tabs));
        viewPager.addOnPageChangeListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Phones get scrollable tabs; on other devices the mode set by the layout is kept.
        if (smartphone) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        tabLayout.setupWithViewPager(viewPager);

        if (userPreferences.isKidsModeEnabled()) {
            // A missing key reads as -1 and selects the default page: 0 in kids mode, 1 (Popular)
            // in the regular set. When the key exists its stored value is used, so a saved 2
            // reopens on the third tab.
            if (savedInstanceState == null || savedInstanceState.getInt(EXTRA_CURRENT_TAB, -1) == -1) {
                currentTab = 0;
            } else {
                currentTab = savedInstanceState.getInt(EXTRA_CURRENT_TAB, 1);
            }
        } else {
            if (savedInstanceState == null || savedInstanceState.getInt(EXTRA_CURRENT_TAB, -1) == -1) {
                currentTab = 1;
            } else {
                currentTab = savedInstanceState.getInt(EXTRA_CURRENT_TAB, 1);
            }
        }

        // Tab 0 is made visible directly; any other index is selected on the pager, so the
        // onPageSelected listener registered above makes it visible.
        tabs[currentTab].shouldConsiderTrackingShow(false);
        if (currentTab == 0) {
            tabs[currentTab].onVisible();
        } else {
            viewPager.setCurrentItem(currentTab);
        }

        /*
         * show tutorial
         */
        TutorialPreferenceService tutorialPreferenceService = new TutorialPreferenceService();
        if (!tutorialPreferenceService.isBrowseKindTipAcknowledged()) {
            // The tip layout is added straight onto the window's decor view so it covers the whole
            // screen; being clickable, it consumes taps, and a tap anywhere removes it.
            final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.fragment_kind_tips_popup, null, false);
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decorView.removeView(view);
                }
            });

            decorView.addView(view);

            // The tip is marked acknowledged as soon as it is shown, so it appears once even if it
            // is never tapped.
            tutorialPreferenceService.setBrowseKindTipAcknowledged(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any Throwable from the tab is swallowed so it cannot escape the activity's pause;
        // onResume below does the same.
        try {
            tabs[currentTab].onActivityPaused();
        } catch (Throwable ignore) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            tabs[currentTab].onActivityResumed();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(EXTRA_CURRENT_TAB, currentTab);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Hides the tab recorded in currentTab, then records the new index and shows that tab. A
        // swipe from 1 to 2 runs tabs[1].onHidden(), sets currentTab to 2, then runs
        // tabs[2].onVisible().
        if (currentTab != -1) {
            tabs[currentTab].onHidden();
        }
        currentTab = i;
        tabs[currentTab].onVisible();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Each page's view is produced by its Tab, and that view itself is the key object the pager
     * tracks, which is why isViewFromObject compares by identity.
     */
    private static final class TabPagerAdapter extends PagerAdapter {

        private final LayoutInflater inflater;
        private final Tab[] tabs;

        public TabPagerAdapter(Context context, Tab[] tabs) {
            this.tabs = tabs;

            inflater = LayoutInflater.from(context);
        }

        /**
         * These titles label the TabLayout tabs linked by setupWithViewPager.
         */
        @Override
        public final CharSequence getPageTitle(int position) {
            return tabs[position].getTabTitle();
        }

        @Override
        public final int getCount() {
            return tabs.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int i) {
            View view = tabs[i].inflate(inflater, container, i);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int i, Object object) {
            container.removeView((View) object);

            // to let the tab know that the view has been removed
            tabs[i].onDestroyed();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public final String getScreenName() {
        return "";
    }
}
