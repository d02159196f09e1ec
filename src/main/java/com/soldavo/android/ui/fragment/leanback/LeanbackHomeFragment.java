/*
 * Top-level leanback browse screen whose header column lists page rows: Borrowed, Now Playing and
 * Favorites, then one row per filtered kind, then Settings. On resume, until the rows have been
 * built, it starts a LeanbackFetchKindsTask with itself as the CallbackHandler; onSuccess builds
 * the rows, while an empty result or any failure sends the user to authentication. The content of
 * each page row comes from a LeanbackPageRowFragmentFactory registered in onCreate, and the title
 * bar is a custom HooplaTitleView that shows fragmentSubtitle.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;

import com.soldavo.android.R;
import com.soldavo.android.bean.Kind;
import com.soldavo.android.ui.activity.leanback.LeanbackSearchActivity;
import com.soldavo.android.util.LeanbackActivityRouterUtil;
import com.soldavo.android.util.LeanbackKindFilterUtilsKt;
import com.soldavo.android.view.leanback.HooplaTitleView;

import java.util.ArrayList;
import java.util.List;

import com.soldavo.android.task.v2.CallbackHandler;
import com.soldavo.android.task.v2.LeanbackFetchKindsTask;

public class LeanbackHomeFragment extends BrowseSupportFragment implements CallbackHandler {
    /**
     * Header ids are string resource ids for the fixed tabs and kind ids for the kind rows.
     */
    public final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    /**
     * Applied only in setTitleView; changing the field later does not update a title already
     * shown.
     */
    public String fragmentSubtitle;
    /**
     * Becomes true only after a non-empty kinds list is handled, which stops onResume from
     * fetching again.
     */
    public boolean initialized = false;
    public HooplaTitleView titleView;

    @Override
    public final void onAppVersionError(String message) {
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
        // The header column starts shown.
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        // The headers fragment gets the brand color too.
        setBrandColor(getResources().getColor(R.color.primary_color));
        // The search orb opens the search screen.
        setOnSearchClickedListener(view -> startActivity(new Intent(getActivity(), LeanbackSearchActivity.class)));
        LeanbackPageRowFragmentFactory leanbackPageRowFragmentFactory = new LeanbackPageRowFragmentFactory(this);
        // Page rows are shown through fragments built by this factory
        getMainFragmentRegistry().registerFragment(PageRow.class, leanbackPageRowFragmentFactory);
    }

    @Override
    public final void onFailure(String message) {
        // Every failure is handled as an authentication error.
        onAuthenticationError();
    }

    @Override
    public final View onInflateTitleView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        HooplaTitleView hooplaTitleView = (HooplaTitleView) layoutInflater.inflate(R.layout.leanback_hoopla_browse_title, viewGroup, false);
        // Kept so setTitleView can set the subtitle on it.
        this.titleView = hooplaTitleView;
        return hooplaTitleView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onSuccess only appends rows, so fetching again after success would repeat every row;
        // while earlier fetches failed, each resume tries again.
        if (!this.initialized) {
            new LeanbackFetchKindsTask(this, 0).execute();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        List<Kind> list = (List<Kind>) result;
        if (getActivity() != null && !isDetached()) {
            // A null or empty list leaves initialized false and opens authentication.
            if (list == null || list.size() == 0) {
                onAuthenticationError();
                return;
            }
            this.initialized = true;
            ArrayList<Kind> filteredKinds = LeanbackKindFilterUtilsKt.applyLeanbackKindsFilter(list);
            // With two kinds left after filtering, say A and B, the rows are Borrowed, Now
            // Playing, Favorites, A, B, Settings: six in total.
            PageRow pageRow = new PageRow(new HeaderItem((long) R.string.tab_borrowed, getString(R.string.tab_borrowed)));
            ArrayObjectAdapter arrayObjectAdapter = this.rowsAdapter;
            arrayObjectAdapter.add(pageRow);
            arrayObjectAdapter.add(new PageRow(new HeaderItem((long) R.string.now_playing_label, getString(R.string.now_playing_label))));
            arrayObjectAdapter.add(new PageRow(new HeaderItem((long) R.string.tab_favorites, getString(R.string.tab_favorites))));
            for (Kind kind : filteredKinds) {
                arrayObjectAdapter.add(new PageRow(new HeaderItem(kind.id.longValue(), kind.plural)));
            }
            arrayObjectAdapter.add(new PageRow(new HeaderItem((long) R.string.tab_settings, getString(R.string.tab_settings))));
            setAdapter(arrayObjectAdapter);
        }
    }

    @Override
    public final void setTitleView(View view) {
        super.setTitleView(view);
        HooplaTitleView hooplaTitleView = this.titleView;
        if (hooplaTitleView != null) {
            // titleView is null until onInflateTitleView has run, and then no subtitle is set.
            hooplaTitleView.setSubtitle(this.fragmentSubtitle);
        }
    }
}
