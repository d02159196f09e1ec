/*
 * Shows a grid of recommended titles for one kind, filtered by an availability type the user picks
 * from a bottom sheet. inflate builds the panel, the list and its grid layout manager. Each
 * onVisible call, and each pick in the sheet, starts a FetchRecommendedTitlesTask, and its
 * onSuccess or onFailure callback lands back here. onSuccess installs a RecommendedAdapter that
 * wraps the titles with an optional top spacer and a footer that opens recommendation settings.
 * onHidden drops the adapter and onDestroyed drops the list, and onSuccess changes the screen only
 * while that list is still held.
 */
package com.soldavo.android.ui.tab;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavo.android.R;
import com.soldavo.android.bean.AvailabilityFilterInfo;
import com.soldavo.android.bean.graphql.AvailabilityType;
import com.soldavo.android.bean.graphql.SearchObjectsKt;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.FetchRecommendedTitlesTask;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.ui.Tab;
import com.soldavo.android.ui.bottomsheet.AvailabilityBottomSheetDialog;
import com.soldavo.android.ui.fragment.BrowseKindFragment;
import com.soldavo.android.ui.fragment.FragmentFactory;
import com.soldavo.android.ui.fragment.FragmentHost;
import com.soldavo.android.ui.listener.ViewHidingRecyclerListener;
import com.soldavo.android.ui.recyclerview.AdapterConfigProvider;
import com.soldavo.android.ui.recyclerview.ApiBrowseViewHolder;
import com.soldavo.android.ui.recyclerview.DefaultAdapterConfigProvider;
import com.soldavo.android.ui.recyclerview.GridItemDecoration;
import com.soldavo.android.ui.recyclerview.TitleListItemAdapter;
import com.soldavo.android.ui.widget.AvailabilityView;
import com.soldavo.android.ui.widget.RegularTextView;
import com.soldavo.android.util.ActivityUtilKt;
import com.soldavo.android.util.DeviceConfiguration;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class RecommendedTab implements WSAsyncTask.CallbackHandler, Tab {

    private final FrameworkService frameworkService;
    private final DeviceConfiguration deviceConfiguration;

    private final Activity activity;
    private final BrowseKindFragment fragment;
    private final Long kindId;

    /**
     * Null until the availability view is first clicked; kept so that fetch results can call
     * updateViews on the sheet that is open.
     */
    private AvailabilityBottomSheetDialog availabilityBottomSheetDialog;
    /**
     * Starts at the default availability and is replaced by each pick in the sheet; every fetch
     * reads it, so a later onVisible reuses the last pick.
     */
    private AvailabilityType availabilityType;
    private ViewGroup availabilityBar;
    private AvailabilityView availabilityView;
    private GridLayoutManager resultsLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Set once in the constructor. When true, the top spacer row is dropped and the availability
     * bar stays hidden after results arrive.
     */
    boolean hideAvailabilityBar;

    public RecommendedTab(Activity activity, BrowseKindFragment fragment, Long kindId) {
        this.frameworkService = FrameworkServiceFactory.getInstance();
        this.deviceConfiguration = frameworkService.getDeviceConfiguration();
        this.availabilityType = AvailabilityType.getDefaultAvailability();
        this.activity = activity;
        this.fragment = fragment;
        this.kindId = kindId;

        AvailabilityFilterInfo info = FrameworkServiceFactory.getInstance().getAvailabilityFilterInfo();
        // True only when filter info exists, ppu is enabled and est is not; a null info keeps the
        // bar and the spacer.
        hideAvailabilityBar = info != null
                && info.getPpuEnabled()
                && !info.getEstEnabled();
    }

    @Override
    public String getTabTitle() {
        return activity.getString(R.string.recommended);
    }

    @Override
    public String getTabContentDescription() {
        return getTabTitle();
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        View recommendTabPanel = inflater.inflate(R.layout.panel_browse_recommended_tab, container, false);
        availabilityBar = (ViewGroup) recommendTabPanel.findViewById(R.id.container_availability);
        // The bar starts hidden, and onSuccess makes it visible or not once results have arrived.
        availabilityBar.setVisibility(View.GONE);
        availabilityBar.findViewById(R.id.arrow_view).setVisibility(View.GONE);
        availabilityBar.findViewById(R.id.indicator_view).setVisibility(View.GONE);

        availabilityView = (AvailabilityView) recommendTabPanel.findViewById(R.id.availability_view);
        availabilityView.setText(frameworkService.getString(availabilityType.getStringId()));
        availabilityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new sheet is built on each click and replaces the field. Its first callback
                // collapses the availability view when the sheet closes, and its second receives
                // the chosen type.
                availabilityBottomSheetDialog = new AvailabilityBottomSheetDialog(activity, AvailabilityType.recommendedViewAvailabilities(), availabilityType, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        availabilityView.setExpanded(false);
                        return null;
                    }
                }, new Function1<AvailabilityType, Unit>() {
                    @Override
                    public Unit invoke(AvailabilityType availabilityType) {
                        // The outer field is assigned here because the parameter of the same name
                        // shadows it.
                        RecommendedTab.this.availabilityType = availabilityType;

                        String filter = SearchObjectsKt.labelForAvailabilityFilter(availabilityType, frameworkService);
                        availabilityView.setContentDescription(activity.getString(R.string.format_filter_view, filter));
                        availabilityView.setText(filter);

                        // execute the fetch task
                        FetchRecommendedTitlesTask fetchRecommendedTitlesTask = new FetchRecommendedTitlesTask(kindId, deviceConfiguration.getRecommendedTitleCount(), availabilityType, RecommendedTab.this);
                        // THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks
                        // instead of waiting on the default serial executor.
                        fetchRecommendedTitlesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        return null;
                    }
                });

                availabilityBottomSheetDialog.show();
                // The view is shown as expanded while the sheet is open; the sheet's dismiss
                // callback reverts it.
                availabilityView.setExpanded(true);
            }
        });

        availabilityView.setVisibility(View.VISIBLE);

        // The span count equals itemsPerRow, so a span size of itemsPerRow makes a row fill the
        // whole width.
        resultsLayoutManager = new GridLayoutManager(activity, deviceConfiguration.getItemsPerRow(), GridLayoutManager.VERTICAL, false);

        recyclerView = recommendTabPanel.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridItemDecoration(activity));
        recyclerView.addOnScrollListener(new ViewHidingRecyclerListener(availabilityBar));
        return recommendTabPanel;
    }

    @Override
    public void onVisible() {
        // Fetches again on every show, since onHidden has dropped the adapter and the filter may
        // have changed.
        FetchRecommendedTitlesTask fetchRecommendedTitlesTask = new FetchRecommendedTitlesTask(kindId, deviceConfiguration.getRecommendedTitleCount(), availabilityType, this);
        fetchRecommendedTitlesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onHidden() {
        if (recyclerView != null) {
            // Detaching the adapter releases the bound rows while the tab is hidden; the next
            // onVisible fetch installs a new adapter.
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onDestroyed() {
        // With the list gone, a fetch that finishes later finds recyclerView null in onSuccess and
        // leaves the screen alone.
        recyclerView = null;
    }

    @Override
    public void onActivityPaused() {
        // no-op
    }

    @Override
    public void onActivityResumed() {
        // no-op
    }

    @Override
    public void onSuccess(Object o) {
        final List data = (List) o;
        // A null result is handled as a failure, and onFailure(null) shows the generic error text.
        if (data == null) {
            onFailure(null);
            return;
        }

        if (recyclerView != null) {
            final int itemsPerRow = deviceConfiguration.getItemsPerRow();
            // With itemsPerRow 3 and 5 titles and the header shown, position 0 (spacer) and
            // position 6 (footer) span 3, and positions 1 to 5 span 1. With the header hidden,
            // only position 5 (footer) spans 3. With 0 titles and the header shown, position 1
            // (the empty message) is data.size()+1 and also spans 3.
            resultsLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (hideAvailabilityBar) {
                        if (position == data.size()) {
                            return itemsPerRow;
                        }
                    } else {
                        if (position == 0 || position == data.size() + 1) {
                            return itemsPerRow;
                        }
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(resultsLayoutManager);
            // hideAvailabilityBar is passed as hideHeader, so the spacer row and the availability
            // bar are shown or hidden together.
            recyclerView.setAdapter(new RecommendedAdapter(activity, new DefaultAdapterConfigProvider(data, fragment.getFragmentHost(), null, null, true, false, false),
                    kindId, hideAvailabilityBar));
            if (hideAvailabilityBar) {
                availabilityBar.setVisibility(View.GONE);
            } else {
                availabilityBar.setVisibility(View.VISIBLE);
            }

            // Refreshes the open sheet after either outcome.
            if (availabilityBottomSheetDialog != null) {
                availabilityBottomSheetDialog.updateViews();
            }
        }
    }

    @Override
    public void onFailure(String message) {
        // A null or empty message falls back to the generic error string.
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(activity, R.string.error_general, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }

        if (availabilityBottomSheetDialog != null) {
            availabilityBottomSheetDialog.updateViews();
        }
    }

    @Override
    public void onAuthenticationError() {
        ActivityUtilKt.handleAuthenticationError(activity);
    }

    @Override
    public void onAppVersionError(String url) {
        ActivityUtilKt.handleAppVersionError(activity, url);
    }

    /**
     * Places the title rows between an optional spacer at the top and a settings link at the
     * bottom. View type 0 is the spacer, 1 a title, 2 the settings footer, and 3 the message shown
     * when there are no titles.
     */
    private static final class RecommendedAdapter extends TitleListItemAdapter {

        private final FragmentHost fragmentHost;
        private final long kindId;
        private final boolean hideHeader;

        private RecommendedAdapter(Context activity, AdapterConfigProvider adapterConfigProvider, long kindId, boolean hideHeader) {
            super(activity, adapterConfigProvider);

            this.fragmentHost = adapterConfigProvider.getFragmentHost();
            this.kindId = kindId;
            this.hideHeader = hideHeader;
        }

        @Override
        public int getItemCount() {
            // Adds one row for the footer, plus one more for the top spacer unless the header is
            // hidden.
            if (hideHeader) {
                return items.size() + 1;
            } else {
                return items.size() + 2;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (hideHeader) {
                if (position < items.size()) {
                    return 1;
                } else {
                    return 2;
                }
            } else {
                if (position == 0) {
                    return 0;
                } else if (items.isEmpty()) {
                    return 3;
                } else if (position < items.size() + 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }

        @Override
        public ApiBrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return super.onCreateViewHolder(parent, viewType);
            } else if (viewType == 0) {
                Context context = getActivity();
                View view = new View(context);
                // The spacer is a blank full-width view whose height is the default_margin_padding
                // dimension rounded to whole pixels.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(context.getResources().getDimension(R.dimen.default_margin_padding))));
                return new ApiBrowseViewHolder(view);
            } else if (viewType == 2) {
                RegularTextView regularTextView = new RegularTextView(getActivity());
                OnRecommendationSettingsClickListener listener = new OnRecommendationSettingsClickListener(fragmentHost, kindId);
                regularTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Padding is set in raw pixels, so its visual size depends on screen density.
                regularTextView.setPadding(20, 30, 20, 50);
                regularTextView.setText(R.string.edit_recommendations_subtitle);
                regularTextView.setTextColor(getActivity().getResources().getColor(R.color.text_gray_1));
                regularTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                regularTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                regularTextView.setClickable(true);
                regularTextView.setOnClickListener(listener);

                return new ApiBrowseViewHolder(regularTextView);
            } else {
                View v = getLayoutInflater().inflate(R.layout.empty_recommendations_message, parent, false);
                return new ApiBrowseViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(ApiBrowseViewHolder holder, int position) {
            // Only title rows are bound; the spacer, footer and empty message hold fixed content
            // set when they are created.
            if (hideHeader) {
                if (position < items.size()) {
                    super.onBindViewHolder(holder, position);
                }
            } else {
                if (position > 0 && position <= items.size()) {
                    // The adapter position is shifted down by one so that position 1 binds the
                    // first item behind the spacer.
                    super.onBindViewHolder(holder, position - 1);
                }
            }
        }
    }

    private static final class OnRecommendationSettingsClickListener implements View.OnClickListener {

        private final FragmentHost fragmentHost;
        private final long kindId;

        public OnRecommendationSettingsClickListener(FragmentHost fragmentHost, long kindId) {
            this.fragmentHost = fragmentHost;
            this.kindId = kindId;
        }

        @Override
        public void onClick(View v) {
            // Anything thrown while adding the settings fragment is caught and dropped, so the
            // click has no effect.
            try {
                fragmentHost.addFragment(FragmentFactory.newRecommendationSettingsFragment(kindId));
            } catch (Throwable t) {
                // no-op
            }
        }
    }

}
