/*
 * Shows one genre's titles in a four-tab pager (most popular, recommended, recently added, A–Z)
 * and, for a parent genre, also offers a list of its subgenres. onCreate reads the genre and kind
 * name from intent extras, builds one REST-backed tab per sort option and makes the first tab
 * visible; page changes, pause and resume then go only to the tab at currentTab. For a parent
 * genre it starts a background GraphQL fetch, and the result comes back to this activity as
 * callback handler. onSuccess builds the subgenre dialog, and picking a subgenre starts a new
 * instance of this same activity.
 */
package com.soldavo.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldavo.android.R;
import com.soldavo.android.adapter.ListAdapter;
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.SortOption;
import com.soldavo.android.bean.v4.Genre;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.ui.Tab;
import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.ui.tab.GenericAZTab;
import com.soldavo.android.ui.tab.GenericGenreTab;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.util.ActivityUtilKt;

import java.util.List;

public class BrowseGenreActivity extends BaseActivity implements ViewPager.OnPageChangeListener, WSAsyncTask.CallbackHandler<List<Genre>>
{
    /**
     * Kind name read from the intent, passed on unchanged when a subgenre opens a new instance.
     */
    KindName    kindName;
    /**
     * Built only in onSuccess, so it stays null for genres without subgenres; onDestroy checks for
     * that.
     */
    AlertDialog subgenresDialog;
    private Tab[] tabs;
    private int   currentTab;

    @Override
    public final void onSuccess(final List<Genre> list)
    {
        // A null or empty result leaves the screen as it is: no dialog is built and the
        // open_dialog view is not touched.
        if (list == null || list.size() == 0) return;

        subgenresDialog = new AlertDialog.Builder(this)
            .setAdapter(new SubGenreAdapter(BrowseGenreActivity.this, list), new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    // which is a row position in the adapter built from this same list, so it
                    // selects the tapped subgenre.
                    final Genre genre = list.get(which);
                    // These extra keys match the literal keys onCreate reads, so the new instance
                    // opens on the chosen subgenre with the same kind name.
                    startActivity(new Intent(BrowseGenreActivity.this, BrowseGenreActivity.class)
                        .putExtra("EXTRA_GENRE", genre)
                        .putExtra("EXTRA_KIND_NAME", kindName));

                    try
                    {
                        // Logging comes after startActivity and its errors are dropped, so
                        // navigation has already happened either way.
                        FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                            .withCategory("Browse")
                            .withAction("Subgenre Selected")
                            .withLabel(genre.label)
                            .withKindId(genre.kindId)
                            .buildEvent());
                    }
                    catch (Throwable t)
                    {
                        // dgaf
                    }
                }
            })
            .create();

        // The button is shown and wired only after a non-empty list has arrived, and each tap
        // shows the same dialog built above.
        View openDialog = findViewById(R.id.open_dialog);
        openDialog.setVisibility(View.VISIBLE);
        openDialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                subgenresDialog.show();
            }
        });
    }

    /**
     * A failed subgenre fetch is ignored, so this activity does not reveal the subgenre button.
     */
    @Override
    public final void onFailure(String code)
    {
        // no op
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browse_genre_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry a Genre under the literal key EXTRA_GENRE, because its label, id,
        // kindId and parent flag are read below.
        Genre genre = (Genre)getIntent().getSerializableExtra("EXTRA_GENRE");
        kindName = (KindName)getIntent().getSerializableExtra("EXTRA_KIND_NAME");

        getSupportActionBar().setTitle(genre.label);

        // Position order is page order; every fetcher targets the same genre id and differs only
        // in sort option.
        tabs = new Tab[]
        {
            new GenreTab(this, kindName, getString(R.string.most_popular_singular),
                 new GenericGenreDataFetcher(genre.id, SortOption.TOP)),
            new GenreTab(this, kindName, getString(R.string.recommended),
                 new GenericGenreDataFetcher(genre.id, SortOption.PATRON_RATING)),
            new GenreTab(this, kindName, getString(R.string.recently_added),
                 new GenericGenreDataFetcher(genre.id, SortOption.RECENT)),
            new GenreAZTab(this, kindName, new GenericGenreDataFetcher(genre.id, SortOption.AZ), genre.kindId)
        };

        com.soldavo.android.ui8.widget.ViewPager pager = (com.soldavo.android.ui8.widget.ViewPager)findViewById(R.id.pager);
        pager.setAdapter(new GenrePagerAdapter(this, tabs));
        pager.addOnPageChangeListener(this);

        TabLayout layout = (TabLayout)findViewById(R.id.tabs);
        layout.setupWithViewPager(pager);

        // The pager reports only later changes through onPageSelected, so the first tab is shown
        // here by hand.
        currentTab = 0;
        tabs[currentTab].shouldConsiderTrackingShow(false);
        tabs[currentTab].onVisible();

        // Only parent genres fetch subgenres; the thread pool executor lets this task run
        // alongside other AsyncTasks instead of queueing on the serial default.
        if (genre.parent) new FetchSubGenresTask(this, genre.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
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
    public void onDestroy()
    {
        // Closes the subgenre dialog if it was built, so no open dialog outlives the activity
        // window.
        if (subgenresDialog != null) subgenresDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // no op
    }

    @Override
    public void onPageSelected(int position)
    {
        // The old tab is hidden before the new one shows; for example, moving from page 0 to page
        // 3 calls tabs[0].onHidden, then tabs[3].onVisible on the A–Z tab.
        if (currentTab != -1) tabs[currentTab].onHidden();
        currentTab = position;
        tabs[currentTab].onVisible();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // no op
    }

    /**
     * These callbacks hand authentication and app-version errors to shared helpers, passing this
     * activity and, for the version error, the given message.
     */
    @Override
    public final void onAuthenticationError()
    {
        ActivityUtilKt.handleAuthenticationError(this);
    }

    @Override
    public final void onAppVersionError(String s)
    {
        ActivityUtilKt.handleAppVersionError(this, s);
    }

    @Override
    public final String getScreenName()
    {
        return "";
    }

    private static final class GenreAZTab extends GenericAZTab
    {
        GenreAZTab(BaseActivity activity, KindName kindName, DataFetcher<TitleListItem> dataFetcher, Long kindId)
        {
            super(activity, kindName, dataFetcher, kindId);
        }

        @Override
        protected final OnTitleClickedListener.Observer getTitleClickObserver()
        {
            return new GenreAZTitleObserver();
        }
    }

    private static final class GenreAZTitleObserver extends GenericAZTab.DefaultAZTitleObserver
    {
        @Override
        public final void onTitleClicked(TitleListItem item)
        {
            // Default A–Z handling runs first, and then the Genre Title Selected event is logged
            // with its errors ignored.
            super.onTitleClicked(item);

            try
            {
                FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                    .withCategory("Browse")
                    .withAction("Title Selected In View")
                    .withLabel("Genre Title Selected")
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

    private static final class GenreTab extends GenericGenreTab
    {
        private GenreTab(BaseActivity activity, KindName kindName, String subTab, DataFetcher<TitleListItem> dataFetcher)
        {
            super(activity, kindName, subTab, dataFetcher);
        }

        @Override
        protected final OnTitleClickedListener.Observer getTitleClickObserver()
        {
            return new GenreTitleObserver();
        }
    }

    private static final class GenreTitleObserver implements OnTitleClickedListener.Observer
    {
        @Override
        public final void onTitleClicked(TitleListItem item)
        {
            try
            {
                // Logs the click as a Browse event labelled for genres, with the title's id and
                // kind id; errors are ignored.
                FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                    .withCategory("Browse")
                    .withAction("Title Selected In View")
                    .withLabel("Genre Title Selected")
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
     * Background request for a genre's subgenres; its result goes to the CallbackHandler, which
     * here is the activity.
     */
    private static final class FetchSubGenresTask extends WSAsyncTask<List<Genre>>
    {
        private final Long genreId;

        private FetchSubGenresTask(CallbackHandler<List<Genre>> callbackHandler, Long genreId)
        {
            super(callbackHandler);
            this.genreId = genreId;
        }

        @Override
        protected final ServerResponse<List<Genre>> execute()
        {
            // Uses the GraphQL manager, unlike the tab fetchers, which call the REST manager.
            return service.getGraphQlWsManager().getSubGenresForGenreWithId(genreId);
        }
    }

    private static final class GenericGenreDataFetcher implements DataFetcher<TitleListItem>
    {
        private final Long       genreId;
        private final SortOption sortOption;

        private GenericGenreDataFetcher(Long genreId, SortOption sortOption)
        {
            this.genreId = genreId;
            this.sortOption = sortOption;
        }

        @Override
        public final com.soldavo.android.task.v2.ServerResponse fetchMoreData(int offset)
        {
            // Sends the offset, the constant 40 and the sort option to the REST manager and wraps
            // the result in a ServerResponse.
            return new com.soldavo.android.task.v2.ServerResponse(FrameworkServiceFactory.getInstance().getRestWsManager().getTitlesForGenre(genreId, offset,
                40, sortOption));
        }

        @Override
        public final String getDescription()
        {
            return "Genre";
        }
    }

    /**
     * Each page is the tab at the same position, and the view a tab inflates doubles as the key
     * object, which is why isViewFromObject compares identity.
     */
    private static final class GenrePagerAdapter extends PagerAdapter
    {
        private final Tab[]          tabs;
        private final LayoutInflater inflater;

        public GenrePagerAdapter(Context context, Tab[] tabs)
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
            // Drops the page view and tells its tab; the tab may be inflated again if the user
            // swipes back.
            tabs[position].onDestroyed();
        }
    }

    private static final class SubGenreAdapter extends ListAdapter<Genre>
    {
        private SubGenreAdapter(Context context, List<Genre> genres)
        {
            super(context, 0, genres);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            TextView view;

            // A new row view is made only when there is none to recycle, so text color and
            // 40-pixel padding are set once at creation.
            if (convertView == null)
            {
                view = new RegularTextView(context);
                view.setTextColor(context.getResources().getColor(R.color.darkgray));
                view.setPadding(40, 40, 40, 40);
            }
            else
            {
                view = (TextView)convertView;
            }

            // The label is set on every call, so a recycled row shows the genre at its new
            // position.
            view.setText(items.get(position).label);

            return view;
        }
    }
}
