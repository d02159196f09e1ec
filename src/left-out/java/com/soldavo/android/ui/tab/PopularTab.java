/*
 * Shows one kind's popular titles as a grid, with a header row at position 0 that holds a promo
 * carousel when the server returns promos. onVisible registers this tab with its controller and
 * requests data. The controller answers through onDataLoaded with the query, result and promos,
 * and each answer builds a fresh adapter and a fresh auto-scroller that advances the carousel
 * every 7000 ms. The filter bar's bottom sheets call loadData again, reusing the stored sort,
 * availability and aggregations except for the value the user changed. onHidden and
 * onActivityPaused detach the controller and stop the scroller, and onActivityResumed restarts
 * both.
 */
package com.soldavo.android.ui.tab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.soldavo.android.R;
import com.soldavo.android.bean.Promo;
import com.soldavo.android.bean.graphql.AggregationLabel;
import com.soldavo.android.bean.graphql.AvailabilityType;
import com.soldavo.android.bean.graphql.FilterGroup;
import com.soldavo.android.bean.graphql.SearchQuery;
import com.soldavo.android.bean.graphql.SearchResult;
import com.soldavo.android.bean.graphql.Sort;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.controller.BrowseKindController;
import com.soldavo.android.controller.BrowseKindControllerImpl;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ui.Tab;
import com.soldavo.android.ui.bottomsheet.AvailabilityBottomSheetDialog;
import com.soldavo.android.ui.bottomsheet.FilterSortingBottomSheetDialog;
import com.soldavo.android.ui.fragment.BrowseKindFragment;
import com.soldavo.android.ui.fragment.FragmentFactory;
import com.soldavo.android.ui.fragment.FragmentHost;
import com.soldavo.android.ui.listener.NetworkAwareOnClickListener;
import com.soldavo.android.ui.listener.ViewHidingRecyclerListener;
import com.soldavo.android.ui.recyclerview.AdapterConfigProvider;
import com.soldavo.android.ui.recyclerview.ApiBrowseViewHolder;
import com.soldavo.android.ui.recyclerview.DefaultAdapterConfigProvider;
import com.soldavo.android.ui.recyclerview.TitleListItemAdapter;
import com.soldavo.android.ui.widget.AvailabilityView;
import com.soldavo.android.ui.widget.SemiboldTextView;
import com.soldavo.android.ui8.widget.ViewPager;
import com.soldavo.android.util.AccessibilityUtilKt;
import com.soldavo.android.util.DeviceConfiguration;
import com.soldavo.android.util.SnackBarExtKt;
import com.soldavo.android.util.UIBuilder;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The fields sort, availabilityType and aggregations are overwritten from every loaded query and
 * result, so each later request and each newly opened sheet starts from the settings of the last
 * successful load.
 */
public final class PopularTab implements BrowseKindController.Callback, Tab {

    /**
     * Each tab owns its own controller; it is registered as the callback in onVisible and
     * onActivityResumed and detached in onHidden and onActivityPaused.
     */
    private final BrowseKindController controller = new BrowseKindControllerImpl();

    private final Activity activity;
    private final BrowseKindFragment fragment;
    private final ViewPager parentViewPager;

    /**
     * Created in inflate and used in onDataLoaded, so inflate must run before any data arrives.
     */
    private UIBuilder uiBuilder;

    private final Long kindId;
    private final DeviceConfiguration deviceConfiguration = FrameworkServiceFactory.getInstance().getDeviceConfiguration();

    /**
     * Starts as NONE, so the first load asks for no particular order; after that it holds the sort
     * of the last loaded query.
     */
    private Sort sort = Sort.NONE;
    private AvailabilityType availabilityType;
    /**
     * Both sheet references are kept so onDataLoaded can refresh an open sheet with new results
     * and onHidden can dismiss it.
     */
    private FilterSortingBottomSheetDialog bottomSheetDialog;
    private AvailabilityBottomSheetDialog availabilityBottomSheetDialog;
    /**
     * Empty until the first result arrives, so the first request carries no filter groups.
     */
    private Map<com.soldavo.android.bean.graphql.AggregationLabel, FilterGroup> aggregations = Collections.emptyMap();

    private ViewGroup filterSortBar;
    private AvailabilityView availabilityView;
    private RecyclerView recyclerView;
    /**
     * Non-null only while a promo carousel exists; replaced on every load and cleared in onHidden.
     */
    private AutoScroller autoScroller;

    private GridLayoutManager resultsLayoutManager;

    private final FrameworkService frameworkService = FrameworkServiceFactory.getInstance();

    public PopularTab(Activity activity, BrowseKindFragment fragment, ViewPager parentViewPager, Long kindId) {
        this.activity = activity;
        this.fragment = fragment;
        this.parentViewPager = parentViewPager;
        this.kindId = kindId;

        // Availability is seeded from the default here rather than at the field, and afterwards it
        // follows the loaded query.
        availabilityType = AvailabilityType.getDefaultAvailability();
    }

    @Override
    public String getTabTitle() {
        return activity.getString(R.string.browse_tab_title_popular);
    }

    @Override
    public String getTabContentDescription() {
        return getTabTitle();
    }

    @SuppressWarnings({"WeakerAccess", "CodeBlock2Expr"})
    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // attachToRoot is not passed on: the view is always inflated unattached and returned for
        // the caller to add.
        View rootView = inflater.inflate(R.layout.fragment_browse_kind_tab, container, false);

        filterSortBar = (ViewGroup)rootView.findViewById(R.id.filter_sort_bar);

        // Kept hidden until onDataLoaded has filled its labels.
        filterSortBar.setVisibility(View.GONE);

        availabilityView = (AvailabilityView)rootView.findViewById(R.id.availability_toggle);

        uiBuilder = new UIBuilder(activity);

        // Passes the current availability label and three click handlers: the first opens the
        // filter sheet on its filter tab, the second opens the availability sheet, and the third
        // opens the same filter sheet on its sort tab.
        UIBuilder.updateFilterSortingBar(
                filterSortBar,
                frameworkService.getString(availabilityType.getStringId()),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new sheet is built on each click, seeded with the current sort and
                        // aggregations; its callback reloads with the sheet's sort and filter
                        // groups but keeps the stored availability.
                        bottomSheetDialog = new FilterSortingBottomSheetDialog(
                                activity, sort, false, aggregations, new Function2<Map<com.soldavo.android.bean.graphql.AggregationLabel, FilterGroup>, Sort, Object>() {
                            @Override
                            public Object invoke(Map<com.soldavo.android.bean.graphql.AggregationLabel, FilterGroup> aggregationLabelFilterGroupMap, Sort filtersSort) {
                                controller.loadData(kindId, true, true, false, filtersSort, availabilityType, aggregationLabelFilterGroupMap);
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
                        // The list of choices is built from the service's availability filter
                        // info; the current availability is passed so the sheet starts on it.
                        availabilityBottomSheetDialog = new AvailabilityBottomSheetDialog(
                                activity,
                                AvailabilityType.Companion.asDisplayableAvailabilities(frameworkService.getAvailabilityFilterInfo()),
                                availabilityType,
                                new Function0<Object>() {
                                    public Object invoke() {
                                        // The dismiss callback collapses the toggle, undoing the
                                        // setExpanded(true) made right after show.
                                        availabilityView.setExpanded(false);
                                        return null;
                                    }
                                },
                                new Function1<AvailabilityType, Unit>() {
                                    @Override
                                    public Unit invoke(AvailabilityType newAvailability) {
                                        // Reloads with the chosen availability while keeping the
                                        // stored sort and aggregations.
                                        controller.loadData(kindId, true, true, false, sort, newAvailability, aggregations);
                                        return null;
                                    }
                                });
                        availabilityBottomSheetDialog.show();
                        availabilityView.setExpanded(true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same as the first handler except that the sheet opens on its sort tab.
                        bottomSheetDialog = new FilterSortingBottomSheetDialog(
                                activity, sort, false, aggregations, new Function2<Map<com.soldavo.android.bean.graphql.AggregationLabel, FilterGroup>, Sort, Object>() {
                            @Override
                            public Object invoke(Map<com.soldavo.android.bean.graphql.AggregationLabel, FilterGroup> aggregationLabelFilterGroupMap, Sort filtersSort) {
                                controller.loadData(kindId, true, true, false, filtersSort, availabilityType, aggregationLabelFilterGroupMap);
                                return null;
                            }
                        });
                        bottomSheetDialog.selectSortTab();
                        bottomSheetDialog.show();
                    }
                });

        // One span per grid column; the lookup below lets position 0 (the header) take a whole
        // row.
        resultsLayoutManager = new GridLayoutManager(activity, deviceConfiguration.getItemsPerRow(), GridLayoutManager.VERTICAL, false);
        // Initial lookup only; onDataLoaded swaps it depending on whether the result is empty.
        resultsLayoutManager.setSpanSizeLookup(new TitleItemLookUpSpan());

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new PromoDecoration(deviceConfiguration.getDensity()));
        // Scroll events go to a listener that is given the filter bar.
        recyclerView.addOnScrollListener(new ViewHidingRecyclerListener(filterSortBar));
        recyclerView.setLayoutManager(resultsLayoutManager);

        return rootView;
    }

    @Override
    public void onVisible() {
        // Registering before loadData means the result can be delivered back to this tab; each
        // time the tab becomes visible a new load runs with the stored settings.
        controller.onActive(this);
        controller.loadData(kindId, true, true, false, sort, availabilityType, aggregations);
    }

    @Override
    public void onHidden() {
        // Detaching first means a late result cannot rebuild the list after the tab has been torn
        // down below.
        controller.onInactive();
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog = null;
        if (availabilityBottomSheetDialog != null) {
            availabilityBottomSheetDialog.dismiss();
        }
        availabilityBottomSheetDialog = null;
        if (recyclerView != null) {
            // Dropping the adapter releases the old list; the next onVisible loads again and
            // builds a new adapter.
            recyclerView.setAdapter(null);
        }
        if (parentViewPager != null) {
            // Balances addItemToWatchList in onDataLoaded, which registers the carousel view.
            parentViewPager.clearWatchList();
        }
        if (autoScroller != null) {
            // stop cancels the pending handler post; nulling it means onActivityResumed will not
            // restart a carousel that is no longer shown.
            autoScroller.stop();
            autoScroller = null;
        }
    }

    @Override
    public void onDestroyed() {
        // Views are dropped here; onError checks recyclerView for null because of this.
        recyclerView = null;
        autoScroller = null;
    }

    @Override
    public void onActivityPaused() {
        // Unlike onHidden, the scroller is stopped but kept, so onActivityResumed can start it
        // again.
        controller.onInactive();
        if (autoScroller != null) {
            autoScroller.stop();
        }
    }

    @Override
    public void onActivityResumed() {
        if (autoScroller != null) {
            // Restarts the 7000 ms countdown from now rather than resuming a partly elapsed one.
            autoScroller.start();
        }
        controller.onActive(this);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void onDataLoaded(SearchQuery searchQuery, SearchResult result, List<? extends Promo> promos) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)filterSortBar.getLayoutParams();

        // The bar's top margin is reset to 0 on every load before the bar is shown.
        params.topMargin = 0;

        filterSortBar.setLayoutParams(params);

        // Stored so later sheets and reloads start from what the server actually applied.
        sort = searchQuery.getSort();
        availabilityType = searchQuery.getCriteria().getAvailability();
        aggregations = result.getAggregations();

        List<TitleListItem> items = result.getHits();
        // With no hits, every position spans the full row, so the header and the empty view each
        // fill a row; otherwise only position 0 does.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = items.isEmpty() ? new EmptyItemLookUpSpan() : new TitleItemLookUpSpan();
        resultsLayoutManager.setSpanSizeLookup(spanSizeLookup);

        // A new adapter is built per load, so its header and carousel are new views each time.
        PopularAdapter popularAdapter = new PopularAdapter(
                activity,
                new DefaultAdapterConfigProvider(
                        items,
                        fragment.getFragmentHost(),
                        null,
                        controller.getDataFetcher(),
                        true,
                        false,
                        false
                ),
                promos);

        // The previous scroller is stopped before the adapter is swapped so its handler stops
        // moving the old carousel.
        if (autoScroller != null) {
            autoScroller.stop();
            autoScroller = null;
        }

        recyclerView.setAdapter(popularAdapter);

        parentViewPager.addItemToWatchList(popularAdapter.promoView);

        // The cast matches how PopularAdapter builds promoView: a ViewPager on smartphones and a
        // RecyclerView otherwise. promoView is null when there are no promos, and then no scroller
        // is created.
        if (deviceConfiguration.isSmartphone()) {
            ViewPager viewPager = (ViewPager)popularAdapter.promoView;
            if (viewPager != null) {
                // Any touch restarts the 7000 ms countdown so the carousel does not move while the
                // user interacts; returning false leaves the gesture to the pager.
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        autoScroller.stop();
                        autoScroller.start();
                        return false;
                    }
                });
                // The scroller's constructor already schedules its first step.
                autoScroller = new SmartphoneAutoScroller(viewPager);
            }
        }
        else {
            // This local name shadows the field; it refers to the horizontal promo list inside the
            // header, not the results grid.
            RecyclerView recyclerView = (RecyclerView)popularAdapter.promoView;
            if (recyclerView != null) {
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        autoScroller.stop();
                        autoScroller.start();
                        return false;
                    }
                });
                autoScroller = new TabletAutoScroller(recyclerView);
            }
        }

        uiBuilder.updateFilterBarTextLabels(
                filterSortBar,
                searchQuery,
                result
        );

        filterSortBar.setVisibility(View.VISIBLE);

        if (bottomSheetDialog != null) {
            // An open sheet is refreshed with the new groups and sort rather than being rebuilt.
            bottomSheetDialog.updateFiltersAndSort(aggregations, sort);
        }
        if (availabilityBottomSheetDialog != null) {
            availabilityBottomSheetDialog.updateViews();
        }
    }

    @Override
    public void onError(String message) {
        // After onDestroyed there is no view to anchor the snackbar, so the error is dropped.
        if (recyclerView == null) {
            return;
        }
        // Null and empty messages both fall back to the generic error text.
        String snackbarMessage = TextUtils.isEmpty(message) ? frameworkService.getString(R.string.error_message_generic) : message;
        // LENGTH_INDEFINITE keeps the snackbar until the dismiss action below is tapped.
        final Snackbar snackbar = Snackbar.make(recyclerView, snackbarMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.button_dismiss, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        SnackBarExtKt.updateMaxLinesForHoopla(snackbar);
        snackbar.show();
    }

    @SuppressWarnings("WeakerAccess")
    private static final class PopularAdapter extends TitleListItemAdapter {

        private final DeviceConfiguration deviceConfiguration;
        private final LayoutInflater inflater;

        private final FragmentHost fragmentHost;

        private final List<Promo> promos;
        private final View header;

        /**
         * One for the header row; the constructor raises it to 2 when there are no items, to make
         * room for the empty view.
         */
        private int extraViewCount = 1;
        /**
         * The carousel inside the header, read by the tab for the watch list and the
         * auto-scroller; it stays null when promos is empty.
         */
        private View promoView;

        PopularAdapter(Context context, AdapterConfigProvider adapterConfigProvider, List promos) {
            super(context, adapterConfigProvider);

            deviceConfiguration = FrameworkServiceFactory.getInstance().getDeviceConfiguration();
            inflater = LayoutInflater.from(context);
            this.promos = promos;
            this.fragmentHost = adapterConfigProvider.getFragmentHost();
            Context activity = getActivity();

            // A spacer of large_margin height; when there are no promos it is the whole header.
            View mView = new View(activity);
            int height = Math.round(activity.getResources().getDimension(R.dimen.large_margin));
            mView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            // With promos, the header becomes a vertical layout holding the spacer above the
            // carousel.
            if (this.promos.size() != 0) {
                LinearLayout layout = new LinearLayout(activity);
                layout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(mView);
                if (deviceConfiguration.isSmartphone()) {
                    ViewPager pager = new ViewPager(activity);
                    promoView = pager;
                    pager.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            deviceConfiguration.getPromoHeight()));
                    // The smartphone carousel shows one promo per page at the configured promo
                    // height.
                    pager.setAdapter(new PromoPagerAdapter(activity, fragmentHost, this.promos));
                    layout.addView(pager);
                }
                else {
                    RecyclerView recyclerView = new RecyclerView(activity);
                    promoView = recyclerView;
                    recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            deviceConfiguration.getPromoHeightTablet()));
                    recyclerView.setHasFixedSize(true);
                    // The tablet carousel is a horizontal list of fixed-width cards at the tablet
                    // promo height.
                    recyclerView.addItemDecoration(new PromoPagerDecoration(deviceConfiguration.getDensity()));
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setAdapter(new PromoAdapter(activity, fragmentHost, this.promos, deviceConfiguration.getPromoWidthTablet()));
                    layout.addView(recyclerView);
                }
                mView = layout;
            }
            header = mView;

            // items is inherited from the superclass; an empty list adds the empty-view row.
            if (items.isEmpty()) {
                extraViewCount++;
            }
        }

        @Override
        public int getItemCount() {
            return items.size() + extraViewCount;
        }

        @Override
        public int getItemViewType(int position) {
            // View types: 0 is the header, 2 is the empty view, and 1 is a title row handled by
            // the superclass.
            if (position == 0) {
                return 0;
            }
            if (items.isEmpty()) {
                return 2;
            }
            return 1;
        }

        @Override
        public ApiBrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            if (viewType == 0) {
                // The single header instance is reused; only position 0 ever uses type 0.
                return new ApiBrowseViewHolder(header);
            }
            else if (viewType == 2) {
                View mView = inflater.inflate(
                        R.layout.view_empty,
                        parent,
                        false
                );
                return new ApiBrowseViewHolder(mView);
            }

            // Type 1 rows are created by the superclass.
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final ApiBrowseViewHolder holder, int position) {
            // Position 0 and the empty-view row have nothing to bind. Title rows are shifted back
            // by extraViewCount, which is 1 here, so position 1 binds item 0.
            if (position > 0 && !items.isEmpty()) {
                super.onBindViewHolder(holder, (position - extraViewCount));
            }
        }
    }


    // Pager
    private interface AutoScroller {
        /**
         * start schedules the next automatic step; stop cancels any pending one.
         */
        void start();
        void stop();
    }

    /**
     * Builds each page's view directly in instantiateItem without recycling, and the page key is
     * the view itself.
     */
    private static final class PromoPagerAdapter extends PagerAdapter {

        private final Context context;
        private final FragmentHost fragmentHost;
        private final List<Promo> promos;
        private final Picasso picasso;

        public PromoPagerAdapter(Context context, FragmentHost fragmentHost, List<Promo> promos) {
            this.context = context;
            this.promos = promos;
            this.fragmentHost = fragmentHost;
            this.picasso = Picasso.with(context);
        }

        @Override
        public int getCount() {
            return promos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final Promo promo = promos.get(position);
            // One listener per page, holding that page's promo so the click knows where to go.
            OnPromoClickedListener listener = new OnPromoClickedListener(context, fragmentHost);
            listener.promo = promo;
            View view;
            // A promo with no overlay text is a bare image; otherwise it is an image with a text
            // strip along the bottom.
            if (TextUtils.isEmpty(promo.getOverlayText())) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                final ImageView promoImage = new ImageView(context);
                promoImage.setLayoutParams(params);
                // FIT_XY stretches the image to fill the page regardless of aspect ratio.
                promoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                promoImage.setClickable(true);
                promoImage.setOnClickListener(listener);
                promoImage.setContentDescription(context.getString(R.string.tappable_item_label_with_content, promo.getAccessibilityType(), promo.getAccessibilityName()));
                picasso.load(promo.getImage()).into(promoImage);
                container.addView(promoImage);
                view  = promoImage;
            }
            else {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                FrameLayout frameLayout = new FrameLayout(context);
                ImageView promoImage = new ImageView(context);
                SemiboldTextView promoText = new SemiboldTextView(context);
                FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                frameLayout.setLayoutParams(params);
                frameLayout.setClickable(true);
                frameLayout.setOnClickListener(listener);

                promoImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                promoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                promoImage.setContentDescription(context.getString(R.string.tappable_item_label_with_content, promo.getAccessibilityType(), promo.getAccessibilityName()));
                frameLayout.addView(promoImage);
                picasso.load(promo.getImage()).into(promoImage);

                flParams.gravity = Gravity.BOTTOM;
                promoText.setLayoutParams(flParams);
                // Padding is given in raw pixels and is not scaled by density, while the text size
                // below is in sp.
                promoText.setPadding(30, 50,30,30);
                promoText.setGravity(Gravity.CENTER_HORIZONTAL);
                promoText.setTextColor(Color.WHITE);
                promoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                promoText.setBackgroundResource(R.drawable.background_transparent_black);
                promoText.setText(promo.getOverlayText());
                frameLayout.addView(promoText);
                container.addView(frameLayout);
                view = frameLayout;
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because instantiateItem returns the view it added, and isViewFromObject
            // compares by identity.
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Advances the smartphone pager one page per run and reposts itself, looping every 7000 ms
     * until stop is called; the Handler is bound to the looper of the thread that constructs it.
     */
    private static final class SmartphoneAutoScroller implements AutoScroller, Runnable {

        private final Handler handler;
        private final ViewPager viewPager;

        public SmartphoneAutoScroller(ViewPager viewPager) {
            this.viewPager = viewPager;
            this.handler = new Handler();
            start();
        }

        public void run() {
            // In accessibility mode the page is not changed, but the run is still rescheduled so
            // scrolling resumes if the mode is turned off.
            if (!AccessibilityUtilKt.isAccessibilityModeEnabled()) {
                // Wraps at the end: with 4 pages at index 3, 3 + 1 equals 4, so it returns to page
                // 0.
                if (viewPager.getCurrentItem() + 1 == viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(0, true);
                }
                else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }
            handler.postDelayed(this, 7000);
        }

        public void start() {
            // The touch listeners call stop before start so that only one run is pending at a
            // time.
            handler.postDelayed(this, 7000);
        }

        public void stop() {
            handler.removeCallbacks(this);
        }
    }


    // Adapter
    private static final class PromoAdapter extends RecyclerView.Adapter<PromoViewHolder> {

        private final Context context;
        private final FragmentHost fragmentHost;
        private final List<Promo> promos;
        private final Picasso picasso;
        private final ViewGroup.LayoutParams params;

        public PromoAdapter(Context context, FragmentHost fragmentHost, List<Promo> promos, int itemWidth) {
            this.context = context;
            this.promos = promos;
            this.fragmentHost = fragmentHost;
            this.picasso = Picasso.with(context);
            // One LayoutParams instance, itemWidth pixels wide and full height, is shared by every
            // card this adapter creates.
            this.params = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @SuppressWarnings("CodeBlock2Expr")
        @Override
        public int getItemCount() {
            return promos.size();
        }

        @Override
        public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets its own listener; the promo it acts on is set at bind time because
            // holders are recycled.
            OnPromoClickedListener listener = new OnPromoClickedListener(context, fragmentHost);
            PromoViewHolder holder;
            if (viewType == 0) {
                final ImageView promoImage = new ImageView(context);
                promoImage.setLayoutParams(params);
                promoImage.setClickable(true);
                promoImage.setOnClickListener(listener);
                holder = new PromoViewHolder(promoImage, listener);
            }
            else {
                FrameLayout frameLayout = new FrameLayout(context);
                ImageView promoImage = new ImageView(context);
                SemiboldTextView promoText = new SemiboldTextView(context);

                frameLayout.setLayoutParams(params);
                frameLayout.setClickable(true);
                frameLayout.setOnClickListener(listener);

                promoImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                promoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                frameLayout.addView(promoImage);

                FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                flParams.gravity = Gravity.BOTTOM;
                promoText.setLayoutParams(flParams);
                promoText.setPadding(30, 50,30,30);
                promoText.setGravity(Gravity.CENTER_HORIZONTAL);
                promoText.setTextColor(Color.WHITE);
                promoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                promoText.setBackgroundResource(R.drawable.background_transparent_black);
                frameLayout.addView(promoText);

                holder = new PromoViewHolder(frameLayout, promoImage, promoText, listener);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            Promo promo = promos.get(position);
            // The type is chosen from the overlay text, so the label is only touched on holders
            // built with one.
            return (TextUtils.isEmpty(promo.getOverlayText())) ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(PromoViewHolder holder, int position) {
            Promo promo = promos.get(position);
            picasso.load(promo.getImage()).into(holder.imageView);
            // Rebinding a recycled holder retargets its listener to the promo now shown.
            holder.listener.promo = promo;
            // Type 0 holders have a null label, but they are only bound to promos without overlay
            // text, so this branch never reaches them.
            if (!TextUtils.isEmpty(promo.getOverlayText())) {
                holder.label.setText(promo.getOverlayText());
            }
            holder.imageView.setContentDescription(context.getString(R.string.tappable_item_label_with_content, promo.getAccessibilityType(), promo.getAccessibilityName()));
        }
    }

    /**
     * Steps the tablet promo list forward one card per run, every 7000 ms, wrapping to the start
     * after the last card.
     */
    private static final class TabletAutoScroller implements AutoScroller, Runnable {

        private final int itemCount;
        private final Handler handler;
        private final RecyclerView recyclerView;
        private final LinearLayoutManager manager;

        public TabletAutoScroller(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.handler = new Handler();
            // The count is captured once at construction; this works because each load builds a
            // new adapter and a new scroller.
            this.itemCount = recyclerView.getAdapter().getItemCount();
            this.manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            start();
        }

        @Override
        public void run() {
            if (!AccessibilityUtilKt.isAccessibilityModeEnabled()) {
                // Returns -1 when no card is fully visible; it then steps from the first partly
                // visible card instead.
                int pos = manager.findLastCompletelyVisibleItemPosition();
                if (pos == -1) {
                    pos = manager.findFirstVisibleItemPosition();
                    recyclerView.smoothScrollToPosition(pos + 1);
                }
                else {
                    // With itemCount 5 and the last fully visible card at 4, 4 + 1 is not less
                    // than 5, so the list jumps back to 0 without animation.
                    if ((pos + 1) < itemCount) {
                        recyclerView.smoothScrollToPosition(pos + 1);
                    }
                    else {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }

            handler.postDelayed(this, 7000);
        }

        @Override
        public void start() {
            handler.postDelayed(this, 7000);
        }

        @Override
        public void stop() {
            handler.removeCallbacks(this);
        }
    }


    // Decoration
    private static final class PromoPagerDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private PromoPagerDecoration(int density) {
            // density is an int, so with density 2 the gap is 10 px after each card.
            spacing = 5 * density;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = spacing;
        }
    }

    private static final class PromoDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private PromoDecoration(int density) {
            spacing = 5 * density;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // The header row stays flush with the edges.
            if (parent.getChildAdapterPosition(view) == 0) {

                // No offset around the header at position 0
                outRect.left = 0;
                outRect.top = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            } else {
                // Each title gets spacing on all four sides, so two neighbours are 2 × spacing
                // apart; with density 3 that is 15 px per side and 30 px between cards.
                outRect.left = spacing;
                outRect.top = spacing;
                outRect.right = spacing;
                outRect.bottom = spacing;
            }

        }
    }


    /**
     * Used when there are titles: the header spans a full row and each title takes one column.
     */
    private static final class TitleItemLookUpSpan extends GridLayoutManager.SpanSizeLookup {

        /**
         * Read once when the lookup is created, so it matches the column count the grid was given
         * in inflate.
         */
        private final int itemsPerRow = FrameworkServiceFactory.getInstance().getDeviceConfiguration().getItemsPerRow();

        @Override
        public int getSpanSize(int position) {
            if (position == 0) {
                return itemsPerRow;
            }
            return 1;
        }
    }

    /**
     * Used when the result is empty, so both the header and the empty view fill a whole row.
     */
    private static final class EmptyItemLookUpSpan extends GridLayoutManager.SpanSizeLookup {
        private final int itemsPerRow = FrameworkServiceFactory.getInstance().getDeviceConfiguration().getItemsPerRow();

        @Override
        public int getSpanSize(int position) {
            return itemsPerRow;
        }
    }

    /**
     * Keeps the image, the optional label and the click listener so binding can update all three
     * without looking them up.
     */
    private static final class PromoViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView label;
        private final OnPromoClickedListener listener;

        public PromoViewHolder(View itemView, ImageView imageView, TextView label, OnPromoClickedListener listener) {
            super(itemView);
            this.imageView = imageView;
            this.label = label;
            this.listener = listener;
        }

        /**
         * For bare-image cards; the label stays null.
         */
        public PromoViewHolder(ImageView imageView, OnPromoClickedListener listener) {
            super(imageView);
            this.imageView = imageView;
            this.label = null;
            this.listener = listener;
        }
    }

    /**
     * The promo is assigned after construction, by instantiateItem or onBindViewHolder, and must
     * be set before any click.
     */
    private static final class OnPromoClickedListener extends NetworkAwareOnClickListener {

        private FragmentHost fragmentHost;
        private Promo promo;

        public OnPromoClickedListener(Context context, FragmentHost fragmentHost) {
            super(context);
            this.fragmentHost = fragmentHost;
        }

        @Override
        protected void handleClick() {
            // Checks ids in a fixed priority order and opens the screen for the first non-null
            // one: title, artist, collection, series, publisher, then genre.
            if (promo.getTitleId() != null) {
                fragmentHost.addFragment(FragmentFactory.newTitleDetailsFragment(promo.getTitleId()));
            }
            else if (promo.getArtistId() != null) {
                fragmentHost.addFragment(FragmentFactory.newArtistDetailFragment(promo.getArtistId()));
            }
            else if (promo.getCollectionId() != null) {
                fragmentHost.addFragment(FragmentFactory.newBrowseCollectionFragment(promo.getCollectionId()));
            }
            else if (promo.getSeriesId() != null) {
                fragmentHost.addFragment(FragmentFactory.newBrowseSeriesFragmentWithSeriesId(promo.getSeriesId()));
            }
            else if (promo.getPublisherId() != null) {
                fragmentHost.addFragment(FragmentFactory.newBrowsePublisherFragment(promo.getPublisherId()));
            }
            else if (promo.getGenreId() != null) {
                fragmentHost.addFragment(FragmentFactory.newBrowseGenreFragment(promo.getGenreId(), null));
            }
            else {
                // A promo with none of these ids shows the generic error toast instead of opening
                // a screen.
                Toast.makeText(context, R.string.error_message_generic, Toast.LENGTH_LONG).show();
            }
        }
    }
}
