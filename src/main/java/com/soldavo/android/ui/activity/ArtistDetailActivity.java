/*
 * Shows one artist's profile screen. onCreate starts FetchArtistProfileTask with the artist id
 * from the intent, and that task loads the profile and the first page of titles on a background
 * thread. The result comes back through the ArtistDetailView callbacks, and onArtistLoaded then
 * builds a grid. Adapter position 0 is a full-width header with the cover, name, description and
 * similar-artist bubbles, and title cells from MultiKindBrowseAdapter follow it, with later pages
 * coming from ArtistTitleDataFetcher. The favorite and unfavorite menu items flip the shared
 * artistProfile flag and the menu at once, FavoriteArtistTask reports the server outcome, and
 * onFavoriteFailed reverts the change.
 */
package com.soldavo.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavo.android.R;
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder;
import com.soldavo.android.bean.ContentArtist;
import com.soldavo.android.bean.v4.ArtistProfile;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.BlurImageTask;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.task.v2.datafetcher.DataFetcher;
import com.soldavo.android.ui.ArtistDetailView;
import com.soldavo.android.ui.listener.NetworkAwareOnClickListener;
import com.soldavo.android.ui.listener.OnTitleClickedListener;
import com.soldavo.android.ui.listener.ToolbarRecyclerViewListener;
import com.soldavo.android.ui.recyclerview.BrowseViewHolder;
import com.soldavo.android.ui.recyclerview.MultiKindBrowseAdapter;
import com.soldavo.android.ui.widget.BoldTextView;
import com.soldavo.android.ui.widget.CircleImageView;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.ui8.widget.FlowLayout;
import com.soldavo.android.ui8.widget.ObservableImageView;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.util.OpenSansTypeface;
import com.soldavo.android.webservices.manager.rest.RestWSManager;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArtistDetailActivity extends BaseActivity implements ArtistDetailView
{
    /**
     * The fully qualified class name is used as a prefix so that the extra keys below cannot clash
     * with keys from other screens.
     */
    private static final String TAG = ArtistDetailActivity.class.getName();

    /**
     * onCreate reads EXTRA_ARTIST_ID as a long, and OnArtistClickedListener uses the same key to
     * open another artist.
     */
    public static final String EXTRA_ARTIST_ID = TAG + ":EXTRA_ARTIST_ID";
    public static final String EXTRA_SOURCE    = TAG + ":EXTRA_SOURCE";

    /**
     * Both items are captured in onCreateOptionsMenu and toggled together, so the visible one
     * offers the opposite of the current favorite state.
     */
    private MenuItem          favoriteMenuItem;
    private MenuItem          unfavoriteMenuItem;
    private RecyclerView      recyclerView;
    /**
     * Stays null until onArtistLoaded receives a non-null profile; onOptionsItemSelected and
     * onFavoriteFailed do nothing to favorites while it is null.
     */
    private ArtistProfile     artistProfile;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_detail);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar starts transparent so a header image can show beneath it; onArtistLoaded
        // gives it a solid color when there is no thumbnail.
        headerToolbar.getToolbar().setBackgroundColor(Color.TRANSPARENT);
        recyclerView = (RecyclerView) findViewById(R.id.imageGrid);
        recyclerView.setHasFixedSize(true);

        // A missing extra yields -1, which is sent to the server unchanged. THREAD_POOL_EXECUTOR
        // lets the fetch run alongside other AsyncTasks instead of queuing on the default serial
        // executor.
        new FetchArtistProfileTask(this, getIntent().getLongExtra(EXTRA_ARTIST_ID, -1L)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        onTrackShow(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // References to both items are kept so that onArtistLoaded, the click handler and
        // onFavoriteFailed can switch their visibility later.
        getMenuInflater().inflate(R.menu.artist_detail, menu);
        favoriteMenuItem = menu.findItem(R.id.favorite);
        unfavoriteMenuItem = menu.findItem(R.id.unfavorite);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Before the profile has loaded, favorite clicks change nothing and fall through to the
        // default handling.
        if (artistProfile == null)
        {
            return super.onOptionsItemSelected(menuItem);
        }
        // A successful server reply only shows a toast through onFavoriteArtist, because the state
        // was already changed here.
        if (menuItem.getItemId() == R.id.favorite)
        {
            // The menu and the profile flag change at once, ahead of the server reply;
            // onFavoriteFailed turns them back.
            favoriteMenuItem.setVisible(false);
            unfavoriteMenuItem.setVisible(true);
            artistProfile.setFavorited(true);
            new FavoriteArtistTask(artistProfile.getId(), true, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The artist's name is sent as the event label so that favorites can be told apart per
            // artist.
            frameworkService.logEvent("Artist Detail", "Favorite", artistProfile.getName());
        }
        else if (menuItem.getItemId() == R.id.unfavorite)
        {
            // Mirror of the favorite branch: the state flips to not-favorited before the request,
            // and onFavoriteFailed restores it if the request fails.
            favoriteMenuItem.setVisible(true);
            unfavoriteMenuItem.setVisible(false);
            artistProfile.setFavorited(false);
            new FavoriteArtistTask(artistProfile.getId(), false, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            frameworkService.logEvent("Artist Detail", "Unfavorite", artistProfile.getName());
        }
        // Every item, including the home-up arrow, still reaches the base class after the favorite
        // handling.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onArtistLoaded(ArtistProfile artistProfile)
    {
        // A null profile comes from a null response, or from a response whose data is null; the
        // screen shows an error and closes.
        if (artistProfile == null) {
            Toast.makeText(this, R.string.error_message_server_error, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Without a thumbnail, buildHeader adds no image wrapper, so the toolbar needs its own
            // color and the list must start below it instead of under it.
            if (TextUtils.isEmpty(artistProfile.getThumbnail())) {
                headerToolbar.getToolbar().setBackgroundColor(getResources().getColor(R.color.primary_color));
                // without a header image, place the recyclerView below the toolbar
                ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.toolbar);
            } else {
                // The listener is given the header height. Calling onScrolled once with zero
                // deltas applies its state for the unscrolled position without waiting for the
                // user to scroll.
                ToolbarRecyclerViewListener toolbarListener = new ToolbarRecyclerViewListener(
                        this, headerToolbar.getToolbar(), R.dimen.album_detail_header_height);
                recyclerView.addOnScrollListener(toolbarListener);
                toolbarListener.onScrolled(recyclerView, 0, 0);
            }

            // The header row spans the whole grid and each title takes one span. For example, with
            // 3 items per row the header fills row one and the titles fill later rows three at a
            // time.
            final int itemsPerRow = deviceProfile.getItemsPerRow();
            GridLayoutManager layoutManager = new GridLayoutManager(this, itemsPerRow, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public final int getSpanSize(int position)
                {
                    return position == 0 ? itemsPerRow : 1;
                }
            });
            // Adds 5dp gaps around the title cells, while the header at position 0 gets none.
            recyclerView.addItemDecoration(new ItemDecorationWithHeader(this));
            recyclerView.setLayoutManager(layoutManager);

            // Only later pages come through this fetcher, because page 0 is already attached to
            // the profile by FetchArtistProfileTask.
            ArtistTitleDataFetcher dataFetcher = new ArtistTitleDataFetcher(artistProfile.getId());

            // The adapter shares the profile's titles list as its first page of data and uses the
            // device density for the header's pixel sizes.
            recyclerView.setAdapter(new ArtistAdapter(this, new MultiKindBrowseAdapter.DefaultDataProvider(
                    artistProfile.getTitles(),
                    dataFetcher,
                    new ArtistTitleObserver()
            ), artistProfile, deviceProfile.getDensity()));

            headerToolbar.getToolbar().setTitle(artistProfile.getName());

            // The field is set only after the adapter exists, and from this point the menu clicks
            // act on this profile.
            this.artistProfile = artistProfile;

            // Only the favorited case changes the menu here; otherwise the items keep the
            // visibility they were inflated with.
            if (artistProfile.isFavorited())
            {
                favoriteMenuItem.setVisible(false);
                unfavoriteMenuItem.setVisible(true);
            }
        }
    }

    @Override
    public final void onFavoriteArtist(boolean artistFavorited)
    {
        // Confirms a successful request; the menu and flag were already updated when the item was
        // clicked.
        if (artistFavorited) {
            Toast.makeText(this, R.string.info_message_artist_favorited, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.info_message_artist_unfavorited, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onFavoriteFailed()
    {
        if (artistProfile != null)
        {
            // The flag was flipped before the request, so negating it restores the earlier value.
            // For example, not favorited becomes favorited on click, and a failure turns it back
            // to false with the favorite item showing again.
            boolean favorited = !artistProfile.isFavorited();
            artistProfile.setFavorited(favorited);
            favoriteMenuItem.setVisible(!favorited);
            unfavoriteMenuItem.setVisible(favorited);
        }
        // The error toast also shows when the profile is still null and nothing needs to be
        // reverted.
        Toast.makeText(this, R.string.error_message_server_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onAuthenticationError()
    {
        ActivityUtilKt.handleAuthenticationError(this);
    }


    @Override
    public final void onAppVersionError(String message)
    {
        ActivityUtilKt.handleAppVersionError(this, message);
    }

    @Override
    public final String getScreenName()
    {
        return "Artist Screen";
    }

    /**
     * Holds the view through a SoftReference so the pending request does not keep it strongly
     * reachable; the result is dropped if the view has been collected.
     */
    private static final class FavoriteArtistTask extends AsyncTask
    {
        private final FrameworkService     service;
        private final SoftReference<ArtistDetailView> softReference;
        private final Long                 artistId;
        private final boolean              favorite;

        public FavoriteArtistTask(Long artistId, boolean favorite, ArtistDetailView view)
        {
            this.artistId = artistId;
            this.favorite = favorite;
            // The service is looked up when the task is built, and the network call in
            // doInBackground then uses it.
            this.service = FrameworkServiceFactory.getInstance();
            this.softReference = new SoftReference<>(view);
        }

        @Override
        protected final Object doInBackground(Object... params)
        {
            // The raw server response, or null, is passed unchanged to onPostExecute for
            // interpretation.
            return service.getRestWsManager().favoriteArtist(artistId, favorite);
        }

        @Override
        protected final void onPostExecute(Object response)
        {
            ArtistDetailView view = softReference.get();
            if (view != null)
            {
                // The outcome is mapped in this order: null fails, 401 is an authentication error,
                // then a version error, 204 succeeds, and any other status such as 200 or 500
                // counts as a failure.
                WSAsyncTask.ServerResponse serverResponse = (WSAsyncTask.ServerResponse) response;
                if (serverResponse == null) {
                    view.onFavoriteFailed();
                } else {
                    if (serverResponse.getStatusCode() == 401) {
                        view.onAuthenticationError();
                    } else if (serverResponse.isVersionError()) {
                        view.onAppVersionError(serverResponse.getErrorMessage());
                    } else if (serverResponse.getStatusCode() == 204) {
                        view.onFavoriteArtist(favorite);
                    } else {
                        view.onFavoriteFailed();
                    }
                }
            }
        }
    }

    /**
     * Holds the view weakly, so a closed screen can be collected and the loaded result is then
     * ignored.
     */
    private static final class FetchArtistProfileTask extends AsyncTask
    {
        private final Long artistId;
        private final WeakReference<ArtistDetailView> weakReference;

        public FetchArtistProfileTask(ArtistDetailView view, Long artistId)
        {
            this.artistId = artistId;
            this.weakReference = new WeakReference<>(view);
        }

        @Override
        protected final Object doInBackground(Object... params)
        {
            RestWSManager manager = FrameworkServiceFactory.getInstance().getRestWsManager();

            // Both network calls run one after the other on the background thread, so the view
            // receives the profile and its first page in one step.
            WSAsyncTask.ServerResponse<ArtistProfile> artistProfileResponse = manager.getArtist(artistId);

            // Titles are requested only for a successful 200 response that carries a profile; page
            // 0 is the first page.
            if (artistProfileResponse != null
                    && artistProfileResponse.getStatusCode() == 200
                    && artistProfileResponse.getData() != null)
            {
                // load the 1st page of titles
                WSAsyncTask.ServerResponse<List<TitleListItem>> titlesForArtistResponse
                        = manager.getTitlesForArtist(artistId, 0);
                if (titlesForArtistResponse != null && titlesForArtistResponse.getData() != null)
                {
                    artistProfileResponse.getData().setTitles(titlesForArtistResponse.getData());
                }
                else
                {
                    // An empty list stands in when the titles call fails, so the adapter sees zero
                    // items and the header shows the no-matches label.
                    artistProfileResponse.getData().setTitles(new ArrayList<TitleListItem>(0));
                }
            }

            // Failed responses are returned as well, so onPostExecute can tell authentication and
            // version errors apart from other failures.
            return artistProfileResponse;
        }

        @Override
        protected final void onPostExecute(Object response)
        {
            ArtistDetailView view = weakReference.get();
            if (view != null)
            {
                WSAsyncTask.ServerResponse serverResponse = (WSAsyncTask.ServerResponse) response;
                // For any status other than 401 or a version error, getData() is handed on, and
                // onArtistLoaded treats a null value as a server error.
                if (serverResponse == null) {
                    view.onArtistLoaded(null);
                } else {
                    // check if the request failed due to authentication error
                    if (serverResponse.getStatusCode() == 401) {
                        view.onAuthenticationError();
                    } else if (serverResponse.isVersionError()) {
                        view.onAppVersionError(serverResponse.getErrorMessage());
                    } else {
                        view.onArtistLoaded((ArtistProfile) serverResponse.getData());
                    }
                }
            }
        }
    }













    /**
     * Wraps MultiKindBrowseAdapter with an extra header row at position 0, shifting every title
     * position by one in both directions.
     */
    private static final class ArtistAdapter extends MultiKindBrowseAdapter
    {
        /**
         * An integer density that multiplies the dp-style sizes in the header, such as 25 giving a
         * 50px padding at density 2.
         */
        private final int    density;
        private final ArtistProfile artist;

        private ArtistAdapter(BaseActivity context, DataProvider dataProvider, ArtistProfile artistProfile, int density)
        {
            super(context, dataProvider);
            this.artist = artistProfile;
            this.density = density;
        }

        @Override
        public final int getItemCount()
        {
            // The extra item is the header, so with no titles the count is 1 and the header still
            // shows.
            return items.size() + 1;
        }

        @Override
        public final int getItemViewType(int position)
        {
            if (position == 0)
            {
                // Type 6 marks the header and is matched by the same constant in
                // onCreateViewHolder.
                return 6;
            }
            else
            {
                // Subtracting one maps the adapter position back to an index in the titles list.
                return super.getItemViewType(position - 1);
            }
        }

        @Override
        public final BrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            BrowseViewHolder viewHolder;
            if (6 == viewType)
            {
                // A fresh header view is built from the artist and the current item count each
                // time a header holder is created.
                viewHolder = new BrowseViewHolder(buildHeader());
            }
            else
            {
                viewHolder = super.onCreateViewHolder(parent, viewType);
            }
            return viewHolder;
        }

        @Override
        protected final void doViewBind(BrowseViewHolder holder, int position)
        {
            // The header needs no binding because buildHeader fills it; title positions are
            // shifted back by one.
            if (position > 0)
            {
                super.doViewBind(holder, position - 1);
            }
        }

        private View buildHeader()
        {
            final LinearLayout infoView = new LinearLayout(context);
            infoView.setOrientation(LinearLayout.VERTICAL);
            infoView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Horizontal padding for the description, dividers and bubbles. Dividers are a fixed
            // 2px tall, with a 15-unit top margin.
            final int padding = density * 25;
            final int dividerColor = context.getResources().getColor(R.color.header_divider_color);
            final LinearLayout.LayoutParams dividerLayoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
            dividerLayoutParams.setMargins(padding, density * 15, padding, 0);

            // The image block is added only when there is a thumbnail, which matches the toolbar
            // choice made in onArtistLoaded.
            if (!TextUtils.isEmpty(artist.getThumbnail()))
            {
                final RelativeLayout mainWrapper = new RelativeLayout(context);
                mainWrapper.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                context.getResources().getDimensionPixelOffset(R.dimen.album_detail_header_height)));
                infoView.addView(mainWrapper);

                // The circular cover is 170 units square and sits 100 units below the top of the
                // wrapper, which is as tall as the album header.
                final RelativeLayout.LayoutParams circleImageParams =
                        new RelativeLayout.LayoutParams(170 * density, 170 * density);
                circleImageParams.topMargin = 100 * density;
                circleImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                CircleImageView cover = new CircleImageView(context);
                cover.setLayoutParams(circleImageParams);

                // Once the cover bitmap loads, it is handed with the wrapper to BlurImageTask,
                // which runs on the IO dispatcher.
                cover.setOnBitmapDrawableLoadedListener(new ObservableImageView.OnBitmapDrawableLoadedListener()
                {
                    @Override
                    public void onBitmapDrawableLoaded(Bitmap bitmap)
                    {
                        new BlurImageTask(bitmap, mainWrapper).execute(kotlinx.coroutines.Dispatchers.getIO());
                    }
                });

                Picasso.get()
                        .load(artist.getThumbnail())
                        .into(cover);

                // The id lets the name view below be placed under the cover through a BELOW rule.
                cover.setId(R.id.artistImage);
                mainWrapper.addView(cover);

                SemiboldTextView name = new SemiboldTextView(context);
                ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.BELOW, R.id.artistImage);

                int textMargin = 10 * density;
                ((RelativeLayout.LayoutParams) layoutParams).topMargin = textMargin;
                ((RelativeLayout.LayoutParams) layoutParams).rightMargin = textMargin;
                ((RelativeLayout.LayoutParams) layoutParams).leftMargin = textMargin;
                name.setLayoutParams(layoutParams);
                name.setGravity(Gravity.CENTER_HORIZONTAL);
                // A single line with marquee ellipsizing and focusability lets a long name scroll
                // sideways, and a repeat limit of -1 makes the marquee repeat without end.
                name.setSingleLine();
                name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                name.setHorizontallyScrolling(true);
                name.setFocusableInTouchMode(true);
                name.setFreezesText(true);
                name.setFocusable(true);
                name.setMarqueeRepeatLimit(-1);
                name.setTextColor(Color.WHITE);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                name.setText(artist.getName());
                mainWrapper.addView(name);
            }

            // Adds the description text when there is one; it uses the artist's public description
            // field directly.
            if (!TextUtils.isEmpty(artist.description)) {
                TextView description = new RegularTextView(context);
                LinearLayout.LayoutParams descriptionLayoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int verticalPadding = density * 15;
                description.setLayoutParams(descriptionLayoutParams);
                description.setPadding(padding, verticalPadding, padding, verticalPadding);

                description.setTextColor(context.getResources().getColor(R.color.light_text_color));
                description.setText(artist.description);
                infoView.addView(description);
            }

            if (artist.similarArtists != null && artist.similarArtists.size() > 0) {
                // A divider goes in only when the header already has more than one child. Example:
                // a thumbnail and a description give 2 children, so a divider is added, while
                // either one alone gives 1 and no divider.
                if (infoView.getChildCount() > 1) {
                    View divider = new View(context);
                    divider.setLayoutParams(dividerLayoutParams);
                    divider.setBackgroundColor(dividerColor);
                    infoView.addView(divider);
                }

                LinearLayout.LayoutParams similarTitle =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                similarTitle.topMargin = density * 15;

                BoldTextView similarToTitle = new BoldTextView(context);
                similarToTitle.setLayoutParams(similarTitle);
                similarToTitle.setTextColor(context.getResources().getColor(R.color.light_text_color));
                similarToTitle.setText(R.string.artist_details_similar_to);
                similarToTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                infoView.addView(similarToTitle);

                LinearLayout.LayoutParams bubbleContainerLayoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                FlowLayout bubbleContainer = new FlowLayout(context);
                int commonMargin = 10 * density;
                bubbleContainerLayoutParams.topMargin = commonMargin;
                bubbleContainerLayoutParams.leftMargin = padding;
                bubbleContainerLayoutParams.rightMargin = padding;
                bubbleContainer.setLayoutParams(bubbleContainerLayoutParams);
                bubbleContainer.setLineSpacing(5 * density);
                bubbleContainer.setElementSpacing(5 * density);
                bubbleContainer.setGravity(Gravity.CENTER);
                infoView.addView(bubbleContainer);

                ViewGroup.LayoutParams bubbleLayoutParams =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each similar artist becomes a clickable bubble that opens that artist's own
                // detail screen.
                for (final ContentArtist contentArtist : (List<ContentArtist>) artist.similarArtists) {
                    Bubble bubble = new Bubble(context, density, contentArtist.getName());
                    bubble.setLayoutParams(bubbleLayoutParams);
                    bubble.setOnClickListener(new OnArtistClickedListener(context, contentArtist));
                    bubbleContainer.addView(bubble);
                }
            }

            // The same test runs again before the browse label. Example: with no thumbnail or
            // description but some similar artists, the title and the flow layout make 2 children,
            // so a divider is added.
            if (infoView.getChildCount() > 1) {
                View divider = new View(context);
                divider.setLayoutParams(dividerLayoutParams);
                divider.setBackgroundColor(dividerColor);
                infoView.addView(divider);
            }

            LinearLayout.LayoutParams browseLabelLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView browseLabel;
            // An empty first page shows a no-matches message instead of the browse heading.
            if (items.size() == 0) {
                browseLabel = new RegularTextView(context);
                browseLabel.setText(R.string.generic_no_matches);
            } else {
                browseLabel = new BoldTextView(context);
                browseLabel.setText(R.string.album_details_browse_title);
            }
            // A chained assignment gives the label equal top and bottom margins.
            browseLabelLayoutParams.topMargin = browseLabelLayoutParams.bottomMargin = density * 15;
            browseLabel.setLayoutParams(browseLabelLayoutParams);
            browseLabel.setTextColor(context.getResources().getColor(R.color.light_text_color));
            browseLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            infoView.addView(browseLabel);

            return infoView;
        }
    }

    /**
     * A rounded, clickable text chip holding one similar artist's name, padded 10 units
     * horizontally and 5 vertically.
     */
    private static final class Bubble extends TextView {
        public Bubble(Context context, int density, String result) {
            super(context);
            int verticalPadding = density * 5;
            int horizontalPadding = density * 10;
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            setText(result);
            setTextColor(getResources().getColor(R.color.primary_color));
            setTypeface(OpenSansTypeface.getInstance(context).regular);
            setBackgroundResource(R.drawable.bubble);
            setClickable(true);
        }
    }

    private static final class OnArtistClickedListener extends NetworkAwareOnClickListener {
        private final ContentArtist artist;
        private final Context context;

        public OnArtistClickedListener(Context context, ContentArtist contentArtist) {
            super(context);
            this.context = context;
            this.artist = contentArtist;
        }

        @Override
        protected final void handleClick() {
            // Starts a new instance of this activity with only the artist id, so each similar
            // artist opens on top of the current screen.
            context.startActivity(new Intent(context, ArtistDetailActivity.class).putExtra(ArtistDetailActivity.EXTRA_ARTIST_ID, artist.getId()));
        }
    }

    /**
     * Fetches later title pages for one artist and wraps the result in the task.v2.ServerResponse
     * type, which is a different class from WSAsyncTask.ServerResponse.
     */
    private static final class ArtistTitleDataFetcher implements DataFetcher<TitleListItem>
    {
        private final        RestWSManager manager;
        private final        Long          artistId;

        public ArtistTitleDataFetcher(Long artistId)
        {
            this.artistId = artistId;
            this.manager = FrameworkServiceFactory.getInstance().getRestWsManager();
        }

        @Override
        public final com.soldavo.android.task.v2.ServerResponse fetchMoreData(int pageNumber)
        {
            // The page number is passed straight to the same endpoint FetchArtistProfileTask uses
            // for page 0.
            return new com.soldavo.android.task.v2.ServerResponse(manager.getTitlesForArtist(artistId, pageNumber));
        }

        @Override
        public final String getDescription()
        {
            return "Artist";
        }
    }

    private static final class ItemDecorationWithHeader extends RecyclerView.ItemDecoration {

        private final int offset;

        public ItemDecorationWithHeader(Context context) {
            // Converts 5dp to pixels with the display density and truncates. For example, density
            // 2.75 gives 13.75, which becomes 13.
            this.offset = (int) (context.getResources().getDisplayMetrics().density * 5);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // The header gets no inset so it stays full width. Each title gets the offset on every
            // side, which puts two offsets between neighboring cells.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.right = 0;
                outRect.bottom = 0;
                outRect.top = 0;
                outRect.left = 0;
            } else {
                outRect.right = offset;
                outRect.bottom = offset;
                outRect.top = offset;
                outRect.left = offset;
            }
        }
    }

    /**
     * Logs an analytics event when a title in the grid is selected.
     */
    private static final class ArtistTitleObserver implements OnTitleClickedListener.Observer
    {
        @Override
        public final void onTitleClicked(TitleListItem title)
        {
            // Any Throwable raised while building or sending the event is swallowed, so logging
            // cannot break the click handling.
            try
            {
                FrameworkServiceFactory.getInstance().logEvent(new GoogleAnalyticsHitBuilder()
                        .withCategory("Artist")
                        .withAction("Artist")
                        .withLabel("Title Selected")
                        .withContentId(title.id)
                        .withKindId(title.kindId)
                        .buildEvent());
            }
            catch (Throwable ignore) {}
        }
    }
}
