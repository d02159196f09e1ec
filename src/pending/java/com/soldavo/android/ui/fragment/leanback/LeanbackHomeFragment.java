package com.soldavo.android.ui.fragment.leanback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.runtime.BitVector;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.BrowseSupportFragment$2;
import androidx.leanback.app.HeadersSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.InvisibleRowPresenter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.preference.Preference$1;

import com.soldavo.android.R;
import com.soldavo.android.bean.Kind;
import com.soldavo.android.util.LeanbackActivityRouterUtil;
import com.soldavo.android.util.LeanbackKindFilterUtilsKt;
import com.soldavo.android.view.leanback.HooplaTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.soldavo.android.task.v2.CallbackHandler;
import com.soldavo.android.task.v2.LeanbackFetchKindsTask;

/**
 * Browse screen whose headers are page rows: Borrowed, Now Playing, Favorites, one row per
 * filtered kind, then Settings. Kinds are fetched on resume until a load succeeds.
 */
public class LeanbackHomeFragment extends BrowseSupportFragment implements CallbackHandler {
    public final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    public String fragmentSubtitle;
    public boolean initialized = false;
    public HooplaTitleView titleView;

    @Override
    public final void onAppVersionError(String str) {
        if (getActivity() != null && !isDetached()) {
            LeanbackActivityRouterUtil.startAppVersionErrorActivity(getActivity());
        }
    }

    @Override
    public final void onAuthenticationError() {
        if (getActivity() != null && !isDetached()) {
            LeanbackActivityRouterUtil.startAuthenticationActivity(getActivity(), 0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is HEADERS_ENABLED, so the header column starts shown.
        setHeadersState(1);
        this.mHeadersBackStackEnabled = true;
        // The brand color is written to the fields directly. If the headers fragment already
        // exists it gets the same color now, and its grid does too once that grid exists.
        this.mBrandColor = getResources().getColor(R.color.primary_color);
        this.mBrandColorSet = true;
        HeadersSupportFragment headersSupportFragment = this.mHeadersSupportFragment;
        if (headersSupportFragment != null) {
            headersSupportFragment.mBackgroundColor = this.mBrandColor;
            headersSupportFragment.mBackgroundColorSet = true;
            if (headersSupportFragment.getVerticalGridView() != null) {
                headersSupportFragment.getVerticalGridView().setBackgroundColor(headersSupportFragment.mBackgroundColor);
                headersSupportFragment.updateFadingEdgeToBrandColor(headersSupportFragment.mBackgroundColor);
            }
        }
        setOnSearchClickedListener(new Preference$1(3, this));
        LeanbackPageRowFragmentFactory leanbackPageRowFragmentFactory = new LeanbackPageRowFragmentFactory(this);
        // Page rows are shown through fragments built by this factory
        ((HashMap) this.mMainFragmentAdapterRegistry.this$0).put(PageRow.class, leanbackPageRowFragmentFactory);
    }

    @Override
    public final void onFailure(String str) {
        // Any fetch failure is handled the same way as an authentication error.
        onAuthenticationError();
    }

    @Override
    public final View onInflateTitleView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        HooplaTitleView hooplaTitleView = (HooplaTitleView) layoutInflater.inflate(R.layout.leanback_hoopla_browse_title, viewGroup, false);
        this.titleView = hooplaTitleView;
        return hooplaTitleView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // initialized is set only after a non-empty list arrives, so each resume retries the fetch
        // until then.
        if (!this.initialized) {
            new LeanbackFetchKindsTask(this, 0).execute();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        List<Kind> list = (List<Kind>) result;
        if (getActivity() != null && !isDetached()) {
            // A null or empty kind list is treated as an authentication error and no rows are
            // built.
            if (list == null || list.size() == 0) {
                onAuthenticationError();
                return;
            }
            this.initialized = true;
            ArrayList<Kind> filteredKinds = LeanbackKindFilterUtilsKt.applyLeanbackKindsFilter(list);
            // Fixed rows use their string resource id as the row id. Kind rows use kind.id.
            PageRow pageRow = new PageRow(new BitVector((long) R.string.tab_borrowed, getString(R.string.tab_borrowed)));
            ArrayObjectAdapter arrayObjectAdapter = this.rowsAdapter;
            arrayObjectAdapter.add(pageRow);
            arrayObjectAdapter.add(new PageRow(new BitVector((long) R.string.now_playing_label, getString(R.string.now_playing_label))));
            arrayObjectAdapter.add(new PageRow(new BitVector((long) R.string.tab_favorites, getString(R.string.tab_favorites))));
            for (Kind kind : filteredKinds) {
                arrayObjectAdapter.add(new PageRow(new BitVector(kind.id.longValue(), kind.plural)));
            }
            arrayObjectAdapter.add(new PageRow(new BitVector((long) R.string.tab_settings, getString(R.string.tab_settings))));
            this.mAdapter = arrayObjectAdapter;
            // The adapter's selector is wrapped with an extra InvisibleRowPresenter appended.
            // Comparing it with mAdapterPresenter keeps a repeated call from wrapping the same
            // selector again.
            PresenterSelector presenterSelector = arrayObjectAdapter.mPresenterSelector;
            if (presenterSelector != null) {
                if (presenterSelector != this.mAdapterPresenter) {
                    this.mAdapterPresenter = presenterSelector;
                    Presenter[] presenters = presenterSelector.getPresenters();
                    InvisibleRowPresenter invisibleRowPresenter = new InvisibleRowPresenter();
                    invisibleRowPresenter.mHeaderPresenter = null;
                    // Append the invisible row presenter to the existing presenters
                    Presenter[] allPresenters = new Presenter[presenters.length + 1];
                    System.arraycopy(presenters, 0, allPresenters, 0, presenters.length);
                    allPresenters[presenters.length] = invisibleRowPresenter;
                    this.mAdapter.setPresenterSelector(new BrowseSupportFragment$2(presenterSelector, invisibleRowPresenter, allPresenters));
                }
                // Without a view the adapter is only stored, and rows are not pushed to the main
                // or headers fragments yet.
                if (getView() != null) {
                    updateMainFragmentRowsAdapter();
                    this.mHeadersSupportFragment.setAdapter(this.mAdapter);
                    return;
                }
                return;
            }
            // rowsAdapter is built with a ListRowPresenter, so this is reached only if its
            // selector has been cleared.
            throw new IllegalArgumentException("Adapter.getPresenterSelector() is null");
        }
    }

    @Override
    public final void setTitleView(View view) {
        // The subtitle is applied to the title view inflated in onInflateTitleView. The title view
        // is null before that, and fragmentSubtitle may also be null.
        super.setTitleView(view);
        HooplaTitleView hooplaTitleView = this.titleView;
        if (hooplaTitleView != null) {
            hooplaTitleView.setSubtitle(this.fragmentSubtitle);
        }
    }
}
