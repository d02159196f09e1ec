/*
 * Shows the featured titles of one kind as a grid, with a bar above it that opens filter, sort and
 * availability sheets. Loading goes through a BrowseKindController. onVisible registers this tab
 * as its callback and requests data. Choices made in the sheets start new loads. onDataLoaded
 * stores the query's sort and availability and the result's aggregations, then builds a new
 * adapter. inflate must run before results arrive, because onDataLoaded uses the bar, the layout
 * manager and the UIBuilder that inflate creates.
 */
package com.soldavo.android.ui.tab;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.soldavo.android.ui.fragment.BaseFragment;
import com.soldavo.android.ui.listener.ViewHidingRecyclerListener;
import com.soldavo.android.ui.recyclerview.AdapterConfigProvider;
import com.soldavo.android.ui.recyclerview.ApiBrowseViewHolder;
import com.soldavo.android.ui.recyclerview.DefaultAdapterConfigProvider;
import com.soldavo.android.ui.recyclerview.GridItemDecoration;
import com.soldavo.android.ui.recyclerview.TitleListItemAdapter;
import com.soldavo.android.ui.widget.AvailabilityView;
import com.soldavo.android.util.SnackBarExtKt;
import com.soldavo.android.util.UIBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FeaturedTab implements BrowseKindController.Callback, Tab {
  private final Activity activity;
  private final BaseFragment fragment;
  /**
   * This tab registers with the controller in onVisible and onActivityResumed. It unregisters
   * through onInactive in onHidden and onActivityPaused.
   */
  private final BrowseKindController controller = new BrowseKindControllerImpl();

  private final Long kindId;

  private GridLayoutManager resultsLayoutManager;
  private RecyclerView recyclerView;

  private FrameworkService frameworkService;
  private UIBuilder uiBuilder;
  /**
   * Availability starts at the platform default, sort at Sort.NONE and aggregations at an empty
   * map. All three are replaced only in onDataLoaded, so every loadData call built from them
   * repeats the settings of the last loaded query.
   */
  private AvailabilityType availabilityType;
  private Sort sort = Sort.NONE;
  private Map<AggregationLabel, FilterGroup> aggregations = Collections.emptyMap();
  /**
   * A filter or sort click creates a new sheet and stores it here. onHidden can then dismiss it,
   * and onDataLoaded can push fresh filters and sort into it.
   */
  private FilterSortingBottomSheetDialog bottomSheetDialog;
  private ViewGroup filterSortBar;

  private AvailabilityView availabilityView;
  private AvailabilityBottomSheetDialog availabilityBottomSheetDialog;

  public FeaturedTab(Activity activity, BaseFragment fragment, Long kindId) {
    this.frameworkService = FrameworkServiceFactory.getInstance();
    this.activity = activity;
    this.fragment = fragment;
    this.kindId = kindId;
    this.availabilityType = AvailabilityType.getDefaultAvailability();
  }

  @Override
  public final String getTabTitle() {
    return activity.getString(2131886550);
  }

  @Override
  public final String getTabContentDescription() {
    return getTabTitle();
  }

  @Override
  public final View inflate(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
    // The view is inflated without attaching it, whatever attachToRoot the caller passes.
    View view = inflater.inflate(2131624074, container, false);

    filterSortBar = view.findViewById(R.id.filter_sort_view_group);
    // The bar stays hidden until the first load that reaches onDataLoaded makes it visible.
    filterSortBar.setVisibility(View.GONE);
    availabilityView = view.findViewById(R.id.availability_bar);
    uiBuilder = new UIBuilder(activity);

    // Three click handlers are wired here. The first and third build the same
    // FilterSortingBottomSheetDialog and differ only in which tab it opens on. The second opens
    // the availability sheet. The label shows the current availability's string.
    UIBuilder.updateFilterSortingBar(
            filterSortBar,
            frameworkService.getString(availabilityType.getStringId()),
            new View.OnClickListener() {
              @Override
              public final void onClick(View v) {
                bottomSheetDialog = new FilterSortingBottomSheetDialog(
                        activity,
                        sort,
                        false,
                        aggregations,
                        new Function2<Map<AggregationLabel, FilterGroup>, Sort, Unit>() {
                          @Override
                          public final Unit invoke(Map<AggregationLabel, FilterGroup> filters, Sort sort) {
                            controller.loadData(kindId, false, false, true, sort, availabilityType, filters);
                            return null;
                          }
                        });

                bottomSheetDialog.selectFilterTab();
                bottomSheetDialog.show();
              }
            },
            new View.OnClickListener() {
              @Override
              public final void onClick(View v) {
                availabilityBottomSheetDialog = new AvailabilityBottomSheetDialog(activity,
                        AvailabilityType.Companion.asDisplayableAvailabilities(frameworkService.getAvailabilityFilterInfo()),
                        availabilityType,
                        new Function0<Unit>() {
                          @Override
                          public final Unit invoke() {
                            // Collapses the availability bar again, undoing the setExpanded(true)
                            // call made right after the sheet is shown.
                            availabilityView.setExpanded(false);
                            return null;
                          }
                        },
                        new Function1<AvailabilityType, Unit>() {
                          @Override
                          public final Unit invoke(AvailabilityType availability) {
                            // The new availability is requested with the current sort and
                            // aggregations. The availabilityType field is left for onDataLoaded to
                            // update from the returned query.
                            controller.loadData(
                                    kindId,
                                    false,
                                    false,
                                    true,
                                    sort,
                                    availability,
                                    aggregations);

                            return null;
                          }
                        });

                availabilityBottomSheetDialog.show();
                availabilityView.setExpanded(true);
              }
            },
            new View.OnClickListener() {
              @Override
              public final void onClick(View v) {
                // This is the same sheet as the first handler, but it opens on the sort tab
                // instead of the filter tab.
                bottomSheetDialog = new FilterSortingBottomSheetDialog(
                        activity,
                        sort,
                        false,
                        aggregations,
                        new Function2<Map<AggregationLabel, FilterGroup>, Sort, Unit>() {
                          @Override
                          public final Unit invoke(Map<AggregationLabel, FilterGroup> filters, Sort sort) {
                            controller.loadData(kindId, false, false, true, sort, availabilityType, filters);
                            return null;
                          }
                        });

                bottomSheetDialog.selectSortTab();
                bottomSheetDialog.show();
              }
            }
    );

    // The column count comes from the device configuration. TitleItemLookUpSpan makes position 0
    // span every column.
    resultsLayoutManager = new GridLayoutManager(activity, frameworkService.getDeviceConfiguration().getItemsPerRow(), GridLayoutManager.VERTICAL, false);
    resultsLayoutManager.setSpanSizeLookup(new TitleItemLookUpSpan());

    recyclerView = view.findViewById(R.id.recycler_view);
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new GridItemDecoration(activity));

    recyclerView.addOnScrollListener(new ViewHidingRecyclerListener(filterSortBar));
    recyclerView.setLayoutManager(resultsLayoutManager);

    return view;
  }

  @Override
  public final void onVisible() {
    controller.onActive(this);
    // Each time the tab becomes visible it reloads with the stored sort, availability and
    // aggregations, because onHidden detaches the adapter.
    controller.loadData(kindId, false, false, true, sort, availabilityType, aggregations);
  }

  @Override
  public final void onHidden() {
    controller.onInactive();

    // Any open sheets are dismissed and their references cleared, and the adapter is detached.
    // onVisible later rebuilds the list with a fresh load.
    if (bottomSheetDialog != null) {
      bottomSheetDialog.dismiss();
    }
    bottomSheetDialog = null;

    if (availabilityBottomSheetDialog != null) {
      availabilityBottomSheetDialog.dismiss();
    }
    availabilityBottomSheetDialog = null;

    if (recyclerView != null) {
      recyclerView.setAdapter(null);
    }
  }

  @Override
  public final void onDestroyed() {
    // With this null, onDataLoaded and onError return at once, so results or errors that arrive
    // after destruction are ignored.
    recyclerView = null;
  }

  @Override
  public final void onActivityPaused() {
    // Pausing and resuming the activity only unregister and re-register the callback. Unlike
    // onVisible, no reload is requested.
    controller.onInactive();
  }

  @Override
  public final void onActivityResumed() {
    controller.onActive(this);
  }

  @Override
  public final void onDataLoaded(SearchQuery query, SearchResult searchResult, List<? extends Promo> promos) {
    // Results are dropped while the host fragment is paused or after onDestroyed. Nothing is
    // stored in that case, so the fields keep the previous query's values.
    if (fragment.isPaused() || recyclerView == null) {
      return;
    }

    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) filterSortBar.getLayoutParams();
    marginLayoutParams.topMargin = 0;
    filterSortBar.setLayoutParams(marginLayoutParams);

    // These values are taken from the returned query and result rather than from the sheets. That
    // keeps later requests and the sheets in step with what is actually shown.
    sort = query.getSort();
    availabilityType = query.getCriteria().getAvailability();
    aggregations = searchResult.getAggregations();

    List<TitleListItem> items = searchResult.getHits();

    // With no hits, every cell spans the full row, so the spacer and the empty-state view each
    // take a whole line. Otherwise only the spacer does.
    resultsLayoutManager.setSpanSizeLookup(
            (items.isEmpty() ? new EmptyItemLookUpSpan() : new TitleItemLookUpSpan())
    );

    // A new config and a new adapter are built from the hits on every load. The old adapter is not
    // updated in place.
    AdapterConfigProvider adapterConfigProvider = new DefaultAdapterConfigProvider(
            items,
            fragment.getFragmentHost(),
            null,
            controller.getDataFetcher(),
            true,
            false,
            false
    );

    recyclerView.setAdapter(new FeaturedAdapter(activity, adapterConfigProvider));

    uiBuilder.updateFilterBarTextLabels(filterSortBar, query, searchResult);

    filterSortBar.setVisibility(View.VISIBLE);
    // Sheets that are still open get the new aggregations and sort, so their choices match the
    // loaded result.
    if (bottomSheetDialog != null) {
      bottomSheetDialog.updateFiltersAndSort(
              aggregations,
              sort
      );
    }

    if (availabilityBottomSheetDialog != null) {
      availabilityBottomSheetDialog.updateViews();
    }
  }

  @Override
  public final void onError(final String message) {
    if (recyclerView == null) {
      return;
    }
    String dialogMessage = message;
    // A null or empty message falls back to a default string from the framework service.
    if (TextUtils.isEmpty(dialogMessage)) {
      dialogMessage = frameworkService.getString(2131886591);
    }

    // The snackbar stays up until its action is tapped, and that action only dismisses it.
    final Snackbar snackbar = Snackbar.make(recyclerView, dialogMessage, Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction(2131886956, new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        snackbar.dismiss();
      }
    });

    SnackBarExtKt.updateMaxLinesForHoopla(snackbar);

    snackbar.show();
  }

  /**
   * Puts a blank spacer cell at position 0 and, when there are no items, an empty-state cell at
   * position 1. extraViewCount is 1 normally and 2 when empty. So 5 items give a count of 6, and 0
   * items give 2.
   */
  private static final class FeaturedAdapter extends TitleListItemAdapter {
    private final LayoutInflater inflater;

    private int extraViewCount = 1;

    private FeaturedAdapter(Context context, AdapterConfigProvider adapterConfigProvider) {
      super(context, adapterConfigProvider);
      inflater = LayoutInflater.from(context);
      if (items.isEmpty()) {
        extraViewCount++;
      }
    }

    @Override
    public final int getItemCount() {
      return items.size() + extraViewCount;
    }

    /**
     * View type 0 is the spacer, 2 is the empty-state view, and 1 is a title cell handled by the
     * superclass.
     */
    @Override
    public final int getItemViewType(int position) {
      if (position == 0) {
        return 0;
      } else if (items.isEmpty()) {
        return 2;
      }
      return 1;
    }

    @Override
    public final ApiBrowseViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
      if (viewType == 0) {
        Context context = getActivity();
        View view = new View(context);
        // The spacer is a blank full-width view whose height is a dimension resource rounded to
        // whole pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(context.getResources().getDimension(2131165956)))
        );

        return new ApiBrowseViewHolder(view);
      } else if (viewType == 2) {
        return new ApiBrowseViewHolder(inflater.inflate(2131624057, parent, false));
      }
      return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(ApiBrowseViewHolder holder, int position) {
      // Spacer and empty-state cells need no binding. For titles the header offset is subtracted,
      // so with items present, position 3 binds item index 2.
      if (position > 0 && !items.isEmpty()) {
        super.onBindViewHolder(holder, position - extraViewCount);
      }
    }
  }

  /**
   * Gives the spacer at position 0 the whole row and every title one column. With 3 per row and 7
   * titles, the grid shows the spacer and then rows of 3, 3 and 1.
   */
  private static final class TitleItemLookUpSpan extends GridLayoutManager.SpanSizeLookup {
    private final int itemsPerRow;

    private TitleItemLookUpSpan() {
      // The per-row count is read when the lookup is built, matching the span count the layout
      // manager was given in inflate.
      itemsPerRow = FrameworkServiceFactory.getInstance().getDeviceConfiguration().getItemsPerRow();
    }

    @Override
    public int getSpanSize(int position) {
      return position == 0 ? itemsPerRow : 1;
    }
  }

  /**
   * Used when there are no hits: every position, the spacer and the empty-state view alike, fills
   * a whole row.
   */
  private static final class EmptyItemLookUpSpan extends GridLayoutManager.SpanSizeLookup {
    private final int itemsPerRow;

    private EmptyItemLookUpSpan() {
      itemsPerRow = FrameworkServiceFactory.getInstance().getDeviceConfiguration().getItemsPerRow();
    }

    @Override
    public final int getSpanSize(int position) {
      return itemsPerRow;
    }
  }
}
