/*
 * Shows one collection's titles in a swipeable pager with four tabs: most popular, recommended,
 * recently added and A–Z. The collection and kind name arrive as serialized intent extras, and
 * each tab gets its own fetcher that loads the collection's titles from the REST manager with a
 * different sort option. The activity keeps the index of the visible tab and forwards page
 * changes, pause and resume to that tab only. The pager adapter inflates and destroys tab views on
 * demand, and every title click logs an analytics event.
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
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.SortOption;
import com.soldavo.android.bean.v4.Collection;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.ui.Tab;
import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.ui.tab.GenericAZTab;
import com.soldavo.android.ui.tab.GenericGenreTab;

import java.util.List;

public class BrowseCollectionActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
    /**
     * These intent keys are built from the class name, so callers must use the constants;
     * EXTRA_COLLECTION must hold a Collection and EXTRA_KIND_NAME a KindName, and both are read in
     * onCreate.
     */
    public static final String EXTRA_COLLECTION = BrowseCollectionActivity.class.getName() + ":EXTRA_COLLECTION";
    public static final String EXTRA_KIND_NAME  = BrowseCollectionActivity.class.getName() + ":EXTRA_KIND_NAME";

    private KindName kindName;
    private Tab[]    tabs;
    /**
     * Index into tabs of the page now on screen; onPause, onResume and onPageSelected all act on
     * tabs[currentTab].
     */
    private int      currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browse_collection_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry a Collection, because its label, id and kindId are all read below
        // without a null check.
        Collection collection = (Collection)getIntent().getSerializableExtra(EXTRA_COLLECTION);
        kindName = (KindName)getIntent().getSerializableExtra(EXTRA_KIND_NAME);

        getSupportActionBar().setTitle(collection.label);

        // Tab order here is page order: positions 0 to 3 map to most popular, recommended,
        // recently added and A–Z, and each tab owns a fetcher for the same collection id with its
        // own sort option.
        tabs = new Tab[]
        {
            new CollectionTab(this, kindName, getString(R.string.most_popular_singular),
                 new GenericCollectionDataFetcher(collection.id, SortOption.TOP)),
            new CollectionTab(this, kindName, getString(R.string.recommended),
                 new GenericCollectionDataFetcher(collection.id, SortOption.PATRON_RATING)),
            new CollectionTab(this, kindName, getString(R.string.recently_added),
                 new GenericCollectionDataFetcher(collection.id, SortOption.RECENT)),
            new CollectionAZTab(this, kindName,
                 new GenericCollectionDataFetcher(collection.id, SortOption.AZ), collection.kindId)
        };

        com.soldavo.android.ui8.widget.ViewPager pager = (com.soldavo.android.ui8.widget.ViewPager)findViewById(R.id.pager);
        pager.setAdapter(new CollectionPagerAdapter(this, tabs));
        pager.addOnPageChangeListener(this);

        TabLayout layout = (TabLayout)findViewById(R.id.tabs);
        layout.setupWithViewPager(pager);

        // The pager reports only later page changes through onPageSelected, so the first tab is
        // made visible by hand here.
        currentTab = 0;
        tabs[currentTab].shouldConsiderTrackingShow(false);
        tabs[currentTab].onVisible();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
            // Only the visible tab hears about the pause, and any error it throws is swallowed so
            // it cannot escape from onPause.
            tabs[currentTab].onActivityPaused();
        }
        catch (Throwable t)
        {
            // dgaf
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            tabs[currentTab].onActivityResumed();
        }
        catch (Throwable t)
        {
            // dgaf
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // no op
    }

    @Override
    public void onPageSelected(int position)
    {
        // The old tab is hidden before the new one is shown; for example, swiping from recommended
        // to recently added calls tabs[1].onHidden and then tabs[2].onVisible.
        if (currentTab != -1) tabs[currentTab].onHidden();
        currentTab = position;
        tabs[currentTab].onVisible();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // no op
    }

    @Override
    public final String getScreenName()
    {
        return "";
    }

    /**
     * Genre-style tab reused for a collection list; its only change is an observer that logs
     * collection title clicks.
     */
    private static final class CollectionTab extends GenericGenreTab
    {
        private CollectionTab(BaseActivity activity, KindName kindName, String subTab, DataFetcher<TitleListItem> dataFetcher)
        {
            super(activity, kindName, subTab, dataFetcher);
        }

        @Override
        protected final OnTitleClickedListener.Observer getTitleClickObserver()
        {
            return new CollectionTitleObserver();
        }
    }

    private static final class CollectionTitleObserver implements OnTitleClickedListener.Observer
    {
        /**
         * Logs the click as a Browse event labelled for collections, with the title's id and kind
         * id; logging errors are ignored so a click never throws from here.
         */
        @Override
        public final void onTitleClicked(TitleListItem title)
        {
            try
            {
                FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                     .withCategory("Browse")
                     .withAction("Title Selected In View")
                     .withLabel("Collection Title Selected")
                     .withTitleId(title.id)
                     .withKindId(title.kindId)
                     .buildEvent());
            }
            catch (Throwable t)
            {
                // don't care
            }
        }
    }

    private static final class CollectionAZTab extends GenericAZTab
    {
        private CollectionAZTab(BaseActivity activity, KindName kindName, DataFetcher<TitleListItem> dataFetcher, Long kindId)
        {
            super(activity, kindName, dataFetcher, kindId);
        }

        @Override
        protected final OnTitleClickedListener.Observer getTitleClickObserver()
        {
            return new CollectionAZTitleObserver();
        }
    }

    /**
     * A–Z click observer that keeps the default A–Z handling, which runs first, and then adds the
     * same collection analytics event.
     */
    private static final class CollectionAZTitleObserver extends GenericAZTab.DefaultAZTitleObserver
    {
        @Override
        public final void onTitleClicked(TitleListItem item)
        {
            super.onTitleClicked(item);

            try
            {
                FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                     .withCategory("Browse")
                     .withAction("Title Selected In View")
                     .withLabel("Collection Title Selected")
                     .withTitleId(item.id)
                     .withKindId(item.kindId)
                     .buildEvent());
            }
            catch (Throwable t)
            {
                // don't care
            }
        }
    }

    /**
     * Loads pages of one collection's titles in one fixed sort order, and the tab supplies the
     * offset for each page.
     */
    private static final class GenericCollectionDataFetcher implements DataFetcher<TitleListItem>
    {
        private final Long       collectionId;
        private final SortOption sortOption;

        public GenericCollectionDataFetcher(Long collectionId, SortOption sortOption)
        {
            this.collectionId = collectionId;
            this.sortOption = sortOption;
        }

        @Override
        public final com.soldavo.android.task.v2.ServerResponse fetchMoreData(int offset)
        {
            // Passes the offset, the constant 40 and the sort option to the REST manager and wraps
            // its result in a ServerResponse.
            return new com.soldavo.android.task.v2.ServerResponse(FrameworkServiceFactory.getInstance().getRestWsManager().getTitlesForCollection(collectionId, offset,
                40, sortOption));
        }

        @Override
        public final String getDescription()
        {
            return "Collection";
        }
    }

    /**
     * Pages are the tabs themselves: each position maps to tabs[position], and the view a tab
     * inflates is also the key object the pager keeps.
     */
    private static final class CollectionPagerAdapter extends PagerAdapter
    {
        private final Tab[]          tabs;
        private final LayoutInflater inflater;

        public CollectionPagerAdapter(Context context, Tab[] tabs)
        {
            this.tabs = tabs;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount()
        {
            return tabs.length;
        }

        @Override
        public final boolean isViewFromObject(View arg0, Object arg1)
        {
            // An identity compare works because instantiateItem returns the view itself as the
            // key.
            return arg0 == arg1;
        }

        @Override
        public final CharSequence getPageTitle(int position)
        {
            return tabs[position].getTabTitle();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            View view = tabs[position].inflate(inflater, container, position);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
            // Removes the page view and lets the tab release what it holds; the pager may later
            // call instantiateItem again for the same position.
            tabs[position].onDestroyed();
        }
    }
}
