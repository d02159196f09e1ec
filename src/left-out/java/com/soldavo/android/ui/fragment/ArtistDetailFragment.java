/*
 * Shows an artist's profile screen: a header built in code (round image over a blurred backdrop,
 * name, expandable description, a row of similar artists) above a grid of the artist's titles,
 * with a bar that opens filter, sort and availability sheets. The fragment registers with an
 * ArtistDetailsController in inflateView and onResume, asks it for the profile, and gets results
 * through the Callback methods. Each loaded profile replaces the adapter, span lookup and scroll
 * listener, and copies the profile's sort, filters and availability into fields that the sheets
 * read and pass back to fetchArtistTitles. Favoriting runs on an AsyncTask that updates the menu
 * at once and reports back through ArtistDetailView methods. onPause unregisters from the
 * controller and dismisses any open sheet.
 */
package com.soldavo.android.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavo.android.R;
import com.soldavo.android.bean.ContentArtist;
import com.soldavo.android.bean.graphql.AggregationLabel;
import com.soldavo.android.bean.graphql.AvailabilityType;
import com.soldavo.android.bean.graphql.FilterGroup;
import com.soldavo.android.bean.graphql.Sort;
import com.soldavo.android.bean.v4.ArtistProfile;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.controller.ArtistDetailsController;
import com.soldavo.android.controller.ArtistDetailsControllerImpl;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.BlurImageTask;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.ui.ArtistDetailView;
import com.soldavo.android.ui.bottomsheet.AvailabilityBottomSheetDialog;
import com.soldavo.android.ui.bottomsheet.FilterSortingBottomSheetDialog;
import com.soldavo.android.ui.listener.ViewHidingRecyclerListener;
import com.soldavo.android.ui.recyclerview.AdapterConfigProvider;
import com.soldavo.android.ui.recyclerview.ApiBrowseViewHolder;
import com.soldavo.android.ui.recyclerview.DefaultAdapterConfigProvider;
import com.soldavo.android.ui.recyclerview.HorizontalItemDecoration;
import com.soldavo.android.ui.recyclerview.TitleListItemAdapter;
import com.soldavo.android.ui.widget.ArtistImageView;
import com.soldavo.android.ui.widget.AvailabilityView;
import com.soldavo.android.ui.widget.BoldTextView;
import com.soldavo.android.ui.widget.CircleImageView;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.ui8.widget.ObservableImageView;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.util.UIBuilder;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ArtistDetailFragment extends BaseFragment implements ArtistDetailsController.Callback, ArtistDetailView {

    /**
     * Kept so onPause can dismiss it and onArtistLoaded can push fresh filters and sort into it
     * while it is open; null when no sheet has been opened since the last pause.
     */
    private FilterSortingBottomSheetDialog bottomSheetDialog;
    private AvailabilityBottomSheetDialog availabilityBottomSheetDialog;
    private ViewGroup filterSortBar;
    private RecyclerView recyclerView;
    private GridLayoutManager resultsLayoutManager;
    private AvailabilityView availabilityView;
    private MenuItem favoriteMenuItem;
    private MenuItem unfavoriteMenuItem;
    /**
     * Top margin of the filter bar as read from the layout at inflation, restored on every profile
     * load.
     */
    private int filterSortDefaultTopMargin;
    private ArtistDetailsController controller;
    private UIBuilder uiBuilder;

    private ArtistProfile artistProfile;
    private ViewHidingRecyclerListener profileScrollListener;

    /**
     * Defaults used until the first profile arrives; after that they mirror the loaded profile and
     * are what the bottom sheets open with and pass back to the controller.
     */
    private Sort sorting = Sort.NONE;
    private AvailabilityType availability = AvailabilityType.getDefaultAvailability();
    private Map<AggregationLabel, FilterGroup> aggregations = Collections.emptyMap();

    {
        // Created when the fragment is constructed, so the controller already exists when
        // inflateView registers this fragment and fetches the profile.
        controller = new ArtistDetailsControllerImpl();
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_detail, container, false);

        // The artist id comes from the fragment arguments, such as those built by
        // FragmentFactory.newArtistDetailFragment for a similar-artist tap.
        long artistId = BundleUtil.extractArtistIdFromBundle(getArguments());

        //setup filter sort bar
        filterSortBar = (ViewGroup) view.findViewById(R.id.filter_sort_bar);
        // Captured before anything can move the bar, so onArtistLoaded can reset the margin to
        // this layout value on each load.
        filterSortDefaultTopMargin = ((ViewGroup.MarginLayoutParams) filterSortBar.getLayoutParams()).topMargin;
        // Stays hidden until a profile has loaded and its labels have been filled in.
        filterSortBar.setVisibility(View.GONE);

        //setup availability bar
        availabilityView = (AvailabilityView) view.findViewById(R.id.availability_bar);
        uiBuilder = new UIBuilder(getActivity());

        // Three click handlers are wired in order: the first opens the combined sheet on its
        // filter tab, the second opens the availability sheet, the third opens the combined sheet
        // on its sort tab.
        UIBuilder.updateFilterSortingBar(
                filterSortBar,
                getFrameworkService().getString(availability.getStringId()),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new sheet is built on every click from the current sorting and
                        // aggregations fields, so it opens with whatever the last loaded profile
                        // reported.
                        bottomSheetDialog = new FilterSortingBottomSheetDialog(getActivity(), sorting, false, aggregations, new Function2<Map<AggregationLabel, FilterGroup>, Sort, Unit>() {
                            @Override
                            public Unit invoke(Map<AggregationLabel, FilterGroup> filters, Sort sort) {
                                // Keeps the current availability and sends only the chosen filters
                                // and sort.
                                controller.fetchArtistTitles(sort, availability, filters);
                                return null;
                            }
                        });
                        bottomSheetDialog.selectFilterTab();
                        bottomSheetDialog.show();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The list of availabilities comes from the framework service's filter
                        // info, with the current availability passed as the selected one.
                        availabilityBottomSheetDialog = new AvailabilityBottomSheetDialog(
                                getActivity(),
                                AvailabilityType.Companion.asDisplayableAvailabilities(
                                        getFrameworkService().getAvailabilityFilterInfo()
                                ),
                                availability,
                                new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        // Runs when the sheet hands control back without a choice,
                                        // putting the availability bar back to its collapsed look.
                                        availabilityView.setExpanded(false);
                                        return null;
                                    }
                                },
                                new Function1<AvailabilityType, Unit>() {
                                    @Override
                                    public Unit invoke(AvailabilityType opt) {
                                        // Keeps the current sort and filters and changes only
                                        // availability; the fields themselves update when the
                                        // controller delivers the next profile.
                                        controller.fetchArtistTitles(sorting, opt, aggregations);
                                        return null;
                                    }
                                }
                        );
                        availabilityBottomSheetDialog.show();
                        // Expanded while the sheet is shown; the no-argument callback above
                        // collapses it again.
                        availabilityView.setExpanded(true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog = new FilterSortingBottomSheetDialog(getActivity(), sorting, false, aggregations, new Function2<Map<AggregationLabel, FilterGroup>, Sort, Unit>() {
                            @Override
                            public Unit invoke(Map<AggregationLabel, FilterGroup> filters, Sort sort) {
                                controller.fetchArtistTitles(sort, availability, filters);
                                return null;
                            }
                        });
                        bottomSheetDialog.selectSortTab();
                        bottomSheetDialog.show();
                    }
                }
        );

        //setup recycler view
        resultsLayoutManager = new GridLayoutManager(getActivity(), getDeviceConfiguration().getItemsPerRow(), GridLayoutManager.VERTICAL, false);
        // Until a profile arrives the header position spans the whole row; onArtistLoaded swaps
        // this for the empty-state lookup when there are no titles.
        resultsLayoutManager.setSpanSizeLookup(new TitleItemLookUpSpan());

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ItemDecorationWithHeader(getActivity()));
        // This listener hides the bar while the list scrolls; onArtistLoaded adds a second one
        // with explicit top limits.
        recyclerView.addOnScrollListener(new ViewHidingRecyclerListener(filterSortBar));
        recyclerView.setLayoutManager(resultsLayoutManager);

        // BEGIN: <--- Fetch results
        controller.onActive(this);
        // The controller must hold this fragment as its active callback before the fetch starts,
        // otherwise the result would have nowhere to go.
        controller.fetchArtistProfile(artistId);
        // END:   <--- Fetch results

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume because onPause unregisters it.
        controller.onActive(this);
        FragmentUtils.setupToolbarForNonNavigationFragment(getFragmentHost());
        // Sometimes the details are already loaded
        setToolbarTitle();
    }

    @Override
    public void onPause() {
        super.onPause();

        // After this call the controller has no active callback, and the open sheets are dismissed
        // and dropped so their callbacks cannot fire against a paused screen.
        controller.onInactive();

        if (null != bottomSheetDialog) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog = null;

        if (null != availabilityBottomSheetDialog) {
            availabilityBottomSheetDialog.dismiss();
        }
        availabilityBottomSheetDialog = null;
    }

    @Override
    public void onCreateOptionsMenu(final @NonNull Menu menu, final @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_artist_detail, menu);

        favoriteMenuItem = menu.findItem(R.id.action_add_favorite);
        unfavoriteMenuItem = menu.findItem(R.id.action_remove_favorite);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu taps before the profile has loaded do nothing here, because there is no id to send.
        if (null != artistProfile) {
            if (item.getItemId() == R.id.action_add_favorite) {
                // The menu items and the profile flag change right away, before the server
                // answers. The task reports back through toasts or the auth and version
                // handlers, and a failed request reverts them.
                favoriteMenuItem.setVisible(false);
                unfavoriteMenuItem.setVisible(true);
                artistProfile.setFavorited(true);
                // The task holds this fragment only through a SoftReference and runs on the shared
                // thread pool so several favorite toggles can be in flight.
                new FavoriteArtistTask(artistProfile.getId(), true, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (item.getItemId() == R.id.action_remove_favorite) {
                favoriteMenuItem.setVisible(true);
                unfavoriteMenuItem.setVisible(false);
                artistProfile.setFavorited(false);
                new FavoriteArtistTask(artistProfile.getId(), false, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * <------------------------< EVENT HANDLERS >------------------------>
     */

    @Override
    public void onArtistLoaded(ArtistProfile result) {

        // Results that arrive while paused are dropped; onResume re-registers with the controller
        // but does not fetch again.
        if (getFragmentPaused()) {
            return;
        }

        // A null result means the artist was not found: the user sees a short message and the
        // screen leaves the back stack, any throwable from the pop being ignored.
        if (result == null) {
            // artist not found
            if (!getFragmentPaused()) {
                Toast.makeText(getActivity(), R.string.label_snap, Toast.LENGTH_SHORT).show();
                try {
                    getFragmentHost().popBackStack();
                } catch (Throwable ignored) {
                }
            }
            return;
        }

        artistProfile = result;

        // -- AGGREGATION/AVAILABILITY UI ITEMS --------------------------------
        this.sorting = artistProfile.getSort();
        // Stored so the next sheet opened and the next fetch use the server's current sort,
        // filters and availability.
        this.aggregations = artistProfile.getAggregations();
        this.availability = artistProfile.getAvailabilityType();

        // -- FILTER SORT BAR --------------------------------------------------
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) filterSortBar.getLayoutParams();
        // Brings the bar back to its layout margin, since scroll handling may have moved it.
        marginLayoutParams.topMargin = filterSortDefaultTopMargin;
        filterSortBar.setLayoutParams(marginLayoutParams);

        List<TitleListItem> titles = artistProfile.getTitles();
        // With no titles, every row spans the full width so the header and the empty-state view
        // each fill a row; otherwise only position 0 does.
        GridLayoutManager.SpanSizeLookup spanLookup =
                titles.isEmpty() ? new EmptyItemLookUpSpan() : new TitleItemLookUpSpan();

        resultsLayoutManager.setSpanSizeLookup(spanLookup);

        // The new scroll listener may move the bar between its normal margin (max) and the bar
        // height minus medium padding (min).
        float topStartMax = ((ViewGroup.MarginLayoutParams) filterSortBar.getLayoutParams()).topMargin;
        float topStartMin = getResources().getDimension(R.dimen.results_layout_bar_height) - getResources().getDimension(R.dimen.spacing_padding_medium);
        if (null != profileScrollListener) {
            // Each load adds a listener, so the one from the previous load is removed first;
            // without this, repeated loads would stack listeners that all move the bar.
            recyclerView.removeOnScrollListener(profileScrollListener);
        }
        profileScrollListener = new ViewHidingRecyclerListener(filterSortBar, topStartMax, topStartMin);
        recyclerView.addOnScrollListener(profileScrollListener);

        // A new adapter is built for every load, which rebuilds the header from the new profile as
        // well as the titles.
        recyclerView.setAdapter(new ArtistAdapter(getActivity(),
                new DefaultAdapterConfigProvider(titles, getFragmentHost(), null, controller.getDataFetcher(), false, false, false),
                artistProfile,
                getDeviceConfiguration().getDensity()
        ));

        // Set the tool bar title with the artist's name
        setToolbarTitle();
        // Only the favorited case changes the menu here; the menu file decides which item shows by
        // default.
        if (artistProfile.isFavorited()) {
            favoriteMenuItem.setVisible(false);
            unfavoriteMenuItem.setVisible(true);
        }

        // aggregations
        uiBuilder.updateFilterBarTextLabels(filterSortBar, availability, aggregations);
        filterSortBar.setVisibility(View.VISIBLE);
        // Open sheets are refreshed in place so they match the profile that just loaded.
        if (null != bottomSheetDialog) {
            bottomSheetDialog.updateFiltersAndSort(aggregations, sorting);
        }
        if (null != availabilityBottomSheetDialog) {
            availabilityBottomSheetDialog.updateViews();
        }
    }

    @Override
    public void onFavoriteArtist(boolean isFavorite) {
        // Only shows a confirmation; the menu and profile flag were already changed when the item
        // was tapped.
        if (getFragmentPaused()) {
            return;
        } else if (isFavorite) {
            Toast.makeText(getActivity(), R.string.alert_favorite_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.alert_unfavorite_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFavoriteFailed() {
        if (null != artistProfile) {
            // The tap set the flag to the requested value, so negating it restores the value
            // before the tap; for example, a failed add turns true back to false and shows the add
            // item again.
            boolean favorited = !artistProfile.isFavorited();
            artistProfile.setFavorited(favorited);
            // The menu items may not exist yet, so they are only touched when both are present.
            if (null != favoriteMenuItem && null != unfavoriteMenuItem) {
                favoriteMenuItem.setVisible(!favorited);
                unfavoriteMenuItem.setVisible(favorited);
            }
        }
        // The revert above runs even while paused; only the message is skipped.
        if (getFragmentPaused()) {
            return;
        }
        Toast.makeText(getActivity(), R.string.label_snap, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationError() {
        if (getFragmentPaused()) {
            return;
        }
        // Handling of the expired session is left to the shared activity helper.
        ActivityUtilKt.handleAuthenticationError(getActivity());
    }

    @Override
    public void onAppVersionError(String versionMessage) {
        if (getFragmentPaused()) {
            return;
        }
        ActivityUtilKt.handleAppVersionError(getActivity(), versionMessage);
    }

    @Override
    public void onArtistLoadFailed(String message) {

        if (getFragmentPaused()) {
            return;
        }

        // The server's message is shown and the screen leaves the back stack, with any throwable
        // from the pop ignored.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        try {
            getFragmentHost().popBackStack();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onError(String error) {
        // Shows the error text without checking whether the fragment is paused.
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    /*
     * <------------------------< HELPER METHODS >------------------------>
     */

    private void setToolbarTitle() {
        // Before the profile loads, artistProfile is null and the call throws; the catch then sets
        // an empty title, which is why onResume can call this at any time.
        try {
            FragmentUtils.setToolbarTitle(getFragmentHost(), artistProfile.getName());
        } catch (Throwable ignored) {
            FragmentUtils.setToolbarTitle(getFragmentHost(), "");
        }
    }

    /*
     * <------------------------< INNER CLASSES >------------------------>
     */

    private static final class EmptyItemLookUpSpan extends GridLayoutManager.SpanSizeLookup {

        /**
         * Read once when the lookup is created from the device configuration, which also gives the
         * grid its span count.
         */
        private final int itemsPerRow =
                FrameworkServiceFactory.getInstance().getDeviceConfiguration().getItemsPerRow();

        @Override
        public int getSpanSize(int position) {
            // Every position fills the whole row, so the header and the empty-state view sit one
            // above the other.
            return itemsPerRow;
        }
    }

    private static final class TitleItemLookUpSpan extends GridLayoutManager.SpanSizeLookup {

        private final int itemsPerRow =
                FrameworkServiceFactory.getInstance().getDeviceConfiguration().getItemsPerRow();

        @Override
        public int getSpanSize(int position) {
            // With 3 items per row, position 0 (the header) takes all 3 spans and each title takes
            // 1, giving three titles per row.
            return position == 0 ? itemsPerRow : 1;
        }
    }

    /**
     * One instance per similar-artist cell; the adapter rebinds the artist on each bind so a
     * recycled cell opens the artist it now shows.
     */
    private static final class OnArtistClickedListener implements View.OnClickListener {

        private final FragmentHost fragmentHost;
        private ContentArtist artist;

        public OnArtistClickedListener(FragmentHost fragmentHost) {
            this.fragmentHost = fragmentHost;
        }

        public final void setArtist(ContentArtist artist) {
            this.artist = artist;
        }

        @Override
        public void onClick(View view) {
            // Clicks before the first bind, or without a host, are ignored.
            if (null != fragmentHost && null != artist) {
                // Opens a new detail screen for the tapped artist on top of the current one.
                fragmentHost.addFragment(FragmentFactory.newArtistDetailFragment(artist.getId()));
            }
        }
    }

    /**
     * Puts a code-built header at position 0 in front of the title list from TitleListItemAdapter,
     * plus an empty-state row when there are no titles.
     */
    static final class ArtistAdapter extends TitleListItemAdapter {

        private final ArtistProfile artist;
        private final FragmentHost fragmentHost;
        private final int density;
        private final LayoutInflater inflater;
        /**
         * Counts the rows that are not titles: always the header, plus the empty-state row when
         * the list is empty.
         */
        private int extraViewCount = 1;

        private ArtistAdapter(Context context, AdapterConfigProvider adapterConfigProvider, ArtistProfile artist, int density) {
            super(context, adapterConfigProvider);
            this.artist = artist;
            this.fragmentHost = adapterConfigProvider.getFragmentHost();
            this.density = density;
            this.inflater = LayoutInflater.from(context);

            // items is the list held by TitleListItemAdapter; when it is empty the adapter shows
            // header plus empty view, so getItemCount gives 0 + 2 = 2.
            if (items.isEmpty()) {
                extraViewCount++;
            }
        }

        @Override
        public int getItemCount() {
            // With 5 titles this returns 5 + 1 = 6: the header and five title rows.
            return items.size() + extraViewCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header, type 2 the empty-state view, and type 1 the ordinary title
            // cell built by the superclass.
            if (position == 0) {
                return 0;
            } else {
                // With no titles, only position 1 exists after the header, and it becomes the
                // empty-state row.
                if (items.isEmpty()) {
                    return 2;
                }
                return 1;
            }
        }

        @Override
        public ApiBrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                final Context context = getActivity();

                // density is the integer density passed in from the device configuration, so at
                // density 3 this is 75 pixels.
                int margin = 25 * density;

                // build all views
                final ViewGroup layout;
                final RelativeLayout layout1;
                final Resources resources = context.getResources();
                int dividerColor = resources.getColor(R.color.divider);
                View dividerView;
                // made these here because we reuse them
                LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                dividerLayoutParams.setMargins(margin, 15 * density, margin, 0);

                layout = new LinearLayout(context);
                ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );
                // The header's children stack vertically in the order they are added, and the
                // checks on child count below rely on that order.
                layout.setPadding(0, Math.round(resources.getDimension(R.dimen.spacing_padding_medium)), 0, 0);

                String url;
                final SemiboldTextView artistNameLabel;
                // The whole image block, including the name label, is only built when the artist
                // has a thumbnail URL.
                if (!TextUtils.isEmpty(url = artist.getThumbnail())) {
                    layout1 = new RelativeLayout(context);
                    layout1.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    resources.getDimensionPixelOffset(R.dimen.artist_header_height)
                            )
                    );
                    layout.addView(layout1);

                    // The round image is 170 by 170 times density and sits 100 times density below
                    // the top of the header block.
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(170 * density, 170 * density);
                    layoutParams1.topMargin = 100 * density;
                    layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    CircleImageView circleImageView = new CircleImageView(context);
                    circleImageView.setLayoutParams(layoutParams1);
                    circleImageView.setOnBitmapDrawableLoadedListener(new ObservableImageView.OnBitmapDrawableLoadedListener() {
                        @Override
                        public void onBitmapDrawableLoaded(Bitmap bitmap) {
                            // set background blur
                            BlurImageTask blurTask = new BlurImageTask(bitmap, layout1);
                            // The blur runs on the shared thread pool once the image has loaded,
                            // and it is handed the image's container as its target.
                            blurTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    Picasso.with(context).load(url).into(circleImageView);
                    // The id lets the name label be placed below the image.
                    circleImageView.setId(R.id.asset_image_view);

                    layout1.addView(circleImageView);

                    layoutParams1 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams1.addRule(RelativeLayout.BELOW, R.id.asset_image_view);
                    layoutParams1.topMargin = layoutParams1.rightMargin = layoutParams1.leftMargin = 10 * density;

                    artistNameLabel = new SemiboldTextView(context);
                    artistNameLabel.setLayoutParams(layoutParams1);
                    artistNameLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Single line, endless marquee scrolling for long names; the focus settings
                    // are there because marquee scrolling only runs on a focusable view.
                    artistNameLabel.setSingleLine();
                    artistNameLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    artistNameLabel.setHorizontallyScrolling(true);
                    artistNameLabel.setFocusableInTouchMode(true);
                    artistNameLabel.setFreezesText(true);
                    artistNameLabel.setFocusable(true);
                    artistNameLabel.setMarqueeRepeatLimit(-1);
                    artistNameLabel.setTextColor(Color.WHITE);
                    artistNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    artistNameLabel.setText(artist.getName());

                    layout1.addView(artistNameLabel);
                }

                final SemiboldTextView showMoreView;
                // The description starts at three lines with an ellipsis, followed by a tappable
                // label that shows the rest.
                if (!TextUtils.isEmpty(artist.getDescription())) {
                    RegularTextView descriptionLabel = new RegularTextView(context);
                    descriptionLabel.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                    );
                    descriptionLabel.setPadding(margin, 15 * density, margin, 0);
                    descriptionLabel.setTextColor(resources.getColor(R.color.text_medium));
                    descriptionLabel.setMaxLines(3);
                    descriptionLabel.setEllipsize(TextUtils.TruncateAt.END);
                    descriptionLabel.setText(artist.getDescription());

                    layout.addView(descriptionLabel);

                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams1.gravity = Gravity.CENTER;

                    showMoreView = new SemiboldTextView(context);
                    showMoreView.setLayoutParams(layoutParams1);
                    showMoreView.setPadding(0, 10 * density, 0, 15 * density);
                    showMoreView.setTextColor(resources.getColor(R.color.primary));
                    showMoreView.setText(R.string.label_show_more);
                    showMoreView.setClickable(true);
                    showMoreView.setFocusable(true);
                    showMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One tap removes the line limit and hides the label for good, so the
                            // text can't be collapsed again.
                            showMoreView.setVisibility(View.GONE);
                            descriptionLabel.setMaxLines(Integer.MAX_VALUE);
                        }
                    });

                    layout.addView(showMoreView);
                }

                // The section is left out when the list is null or empty.
                if (artist.getSimilarArtists() != null && artist.getSimilarArtists().size() > 0) {
                    // A divider goes in only if there are already two or more children:
                    // description plus its show-more label makes two, while the image block alone
                    // makes one, so a header with just the image gets no divider before similar
                    // artists.
                    if (layout.getChildCount() > 1) {
                        // add divider
                        dividerView = new View(context);
                        dividerView.setLayoutParams(dividerLayoutParams);
                        dividerView.setBackgroundColor(dividerColor);

                        layout.addView(dividerView);
                    }

                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    BoldTextView similarLabel = new BoldTextView(context);
                    layoutParams1.topMargin = 15 * density;
                    similarLabel.setLayoutParams(layoutParams1);
                    similarLabel.setTextColor(resources.getColor(R.color.text_medium));
                    similarLabel.setText(R.string.label_similar_artists);
                    similarLabel.setGravity(Gravity.CENTER_HORIZONTAL);

                    layout.addView(similarLabel);

                    layoutParams1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams1.topMargin = 10 * density;

                    final RecyclerView recyclerView = new RecyclerView(context);
                    recyclerView.setLayoutParams(layoutParams1);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new HorizontalItemDecoration(context));
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    // Helper from UIBuilder, applied to the horizontal similar-artists list.
                    new UIBuilder(context).decorateForCardShadow(recyclerView);

                    // Each cell is as wide as the device configuration's artist thumbnail width.
                    recyclerView.setAdapter(new SimilarArtistAdapter(
                            context,
                            fragmentHost,
                            FrameworkServiceFactory.getInstance().getDeviceConfiguration().getArtistThumbnailWidth(),
                            artist.getSimilarArtists()
                    ));

                    layout.addView(recyclerView);
                }

                // Same check before the titles section: image block plus similar label and list
                // gives three children and a divider, while the image block alone gives none.
                if (layout.getChildCount() > 1) {
                    // add divider
                    dividerView = new View(context);
                    dividerView.setLayoutParams(dividerLayoutParams);
                    dividerView.setBackgroundColor(dividerColor);

                    layout.addView(dividerView);
                }

                // The heading above the titles is only added when there are titles; otherwise the
                // empty-state row follows the header.
                if (!items.isEmpty()) {
                    // add titles label
                    TextView titlesLabel = new BoldTextView(context);
                    titlesLabel.setText(R.string.label_titles_by_artist);

                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams1.topMargin = layoutParams1.bottomMargin = 15 * density;

                    titlesLabel.setLayoutParams(layoutParams1);
                    titlesLabel.setTextColor(resources.getColor(R.color.text_medium));
                    titlesLabel.setGravity(Gravity.CENTER_HORIZONTAL);

                    layout.addView(titlesLabel);
                }

                // The header is not bound later, so everything it shows is fixed when it is built
                // here.
                return new ApiBrowseViewHolder(layout);
            } else if (viewType == 2) {
                // build empty view to display no titles by artist text
                View view = inflater.inflate(R.layout.empty_list, parent, false);
                return new ApiBrowseViewHolder(view);
            } else {
                // Type 1 rows are created by TitleListItemAdapter.
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ApiBrowseViewHolder holder, int position) {
            // The header and the empty-state row are fully built at creation, so nothing is bound
            // for them here.
            if (position > 0 && !items.isEmpty()) {
                // Moves from adapter positions to list positions: with one extra row, position 1
                // binds title 0 and position 5 binds title 4.
                super.onBindViewHolder(holder, position - extraViewCount);
            }
        }
    }

    /**
     * Sends one favorite or unfavorite request in the background and routes the server answer to
     * the matching ArtistDetailView method.
     */
    private static final class FavoriteArtistTask extends AsyncTask {
        private final Long artistId;
        private final boolean favorite;
        private final FrameworkService service;
        /**
         * A soft reference can be cleared once memory runs low, so the result may find no view and
         * is then dropped.
         */
        private final SoftReference<ArtistDetailView> softReference;

        public FavoriteArtistTask(Long artistId, boolean favorite, ArtistDetailView view) {
            this.artistId = artistId;
            this.favorite = favorite;
            service = FrameworkServiceFactory.getInstance();
            softReference = new SoftReference<>(view);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Returns the raw server response; onPostExecute sorts out the outcome on the main
            // thread.
            return service.getRestWsManager().favoriteArtist(artistId, favorite);
        }

        @Override
        protected void onPostExecute(Object result) {
            WSAsyncTask.ServerResponse response = (WSAsyncTask.ServerResponse) result;
            ArtistDetailView view = softReference.get();

            // Checks run in order: missing view ends here, 401 goes to the auth handler, a version
            // error goes to the version handler, and 204 counts as success.
            if (null == view) {
                return;
            } else if (null != response) {
                if (response.getStatusCode() == 401) {    // Unauthorized
                    view.onAuthenticationError();
                    return;
                } else if (response.isVersionError()) {
                    view.onAppVersionError(response.getErrorMessage());
                    return;
                } else if (response.getStatusCode() == 204) {   // No Content
                    view.onFavoriteArtist(favorite);
                    return;
                }
            }

            // A null response or any other status counts as a failure, which reverts the menu
            // state.
            view.onFavoriteFailed();
        }
    }

    /**
     * Feeds the horizontal similar-artists list in the header; each cell is an ArtistImageView
     * with a click listener that opens that artist.
     */
    private static final class SimilarArtistAdapter extends RecyclerView.Adapter {

        private final Picasso picasso;
        private final int itemWidth;
        private final Context context;
        private final LinearLayout.LayoutParams params;
        private final FragmentHost fragmentHost;
        private List<ContentArtist> items;

        public SimilarArtistAdapter(Context context, FragmentHost fragmentHost, int itemWidth, List<ContentArtist> items) {
            this.context = context;
            this.fragmentHost = fragmentHost;
            this.items = items;
            this.itemWidth = itemWidth;
            this.picasso = Picasso.with(context);
            // All cells share these layout params: the thumbnail width across and -1 (match
            // parent) in height.
            this.params = new LinearLayout.LayoutParams(itemWidth, -1);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ArtistImageView artistLabelWrapper = new ArtistImageView(context, itemWidth);
            // The listener is created with the cell and kept in the holder so bind can point it at
            // a new artist.
            final OnArtistClickedListener listener = new OnArtistClickedListener(fragmentHost);
            artistLabelWrapper.setLayoutParams(params);
            artistLabelWrapper.setClickable(true);
            artistLabelWrapper.setOnClickListener(listener);

            return new ArtistViewHolder(
                    artistLabelWrapper,
                    artistLabelWrapper.getImageView(),
                    artistLabelWrapper.getTextView(),
                    listener
            );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
            ContentArtist artist = items.get(position);

            artistViewHolder.label.setText(artist.getName());
            artistViewHolder.listener.setArtist(artist);
            // Artists without a thumbnail get the bundled default image, so a recycled cell never
            // keeps the previous artist's picture.
            if (TextUtils.isEmpty(artist.getThumbnail())) {
                picasso.load(R.drawable.artist_default).into(artistViewHolder.imageView);
            } else {
                picasso.load(artist.getThumbnail()).into(artistViewHolder.imageView);
            }
        }
    }

    /**
     * Holds the cell's image, name label and listener so bind can set them without lookups.
     */
    private static final class ArtistViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView label;
        private final OnArtistClickedListener listener;

        public ArtistViewHolder(@NonNull View itemView, ImageView imageView, TextView label, OnArtistClickedListener listener) {
            super(itemView);
            this.imageView = imageView;
            this.label = label;
            this.listener = listener;
        }
    }

    /**
     * Spaces the grid items evenly while leaving the header flush with the edges.
     */
    private static final class ItemDecorationWithHeader extends RecyclerView.ItemDecoration {

        private final int offset;

        public ItemDecorationWithHeader(Context context) {
            // Density is cut to an integer before multiplying, so density 1.5 gives 5 pixels and
            // density 2.625 gives 10.
            offset = 5 * (int) context.getResources().getDisplayMetrics().density;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The header at adapter position 0 gets no offset so it runs edge to edge.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            // Every other row, titles or empty view, gets the same offset on all four sides.
            outRect.set(offset, offset, offset, offset);
        }
    }

}
