/*
 * A settings page made of a single row of setting items. onViewCreated builds the kids-mode item
 * into the adapter and also creates a log-out item without adding it. Every onResume adds the
 * log-out item or removes it, based on the "kids_mode" user preference. It then rebuilds the
 * single row and tells the host that data is ready.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.soldavo.android.R;

import com.soldavo.android.bean.leanback.LeanbackSetting;
import com.soldavo.android.service.Framework;
import com.soldavo.android.ui.leanback.presenter.SettingPresenter;

public class LeanbackSettingsFragment extends LeanbackBasePageRowFragment {
    public ArrayObjectAdapter adapter;
    /**
     * This item is kept even while it is out of the adapter, so a later resume can add it back.
     */
    public LeanbackSetting logout;
    public final ArrayObjectAdapter rowsAdapter;

    public LeanbackSettingsFragment() {
        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setNumRows(1);
        this.rowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        // The rows adapter is attached once, here in the constructor; onResume changes only its
        // contents.
        getMainFragmentRowsAdapter().setAdapter(this.rowsAdapter);
    }

    @Override
    public final String getNoTitlesText() {
        // Returning null means this page supplies no text for the empty state.
        return null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")) {
            // indexOf returns -1 when the item is not in the adapter.
            int indexOf = this.adapter.indexOf(this.logout);
            // removeItems takes the one item out and announces the removal itself.
            if (indexOf >= 0) {
                this.adapter.removeItems(indexOf, 1);
            }
        } else {
            // This check stops the log-out item from being added twice over repeated resumes.
            if (this.adapter.indexOf(this.logout) == -1) {
                this.adapter.add(this.logout);
            }
        }
        // Clearing first keeps exactly one ListRow, however many times the fragment resumes.
        this.rowsAdapter.clear();
        this.rowsAdapter.add(new ListRow(null, this.adapter));
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The items are built locally, so the spinner and the empty-state text are hidden straight
        // away.
        setNoTitleTextVisibility(false);
        hideSpinner();
        // onResume depends on adapter and logout being created here; onViewCreated runs before
        // onResume.
        this.adapter = new ArrayObjectAdapter(new SettingPresenter(getActivity(), 0));
        LeanbackSetting leanbackSetting = new LeanbackSetting();
        // The kids-mode item has id 1 and the log-out item has id 2.
        leanbackSetting.id = 1;
        leanbackSetting.labelResourceId = R.string.kids_mode_label;
        leanbackSetting.iconResourceId = R.drawable.ic_kids_mode;
        this.adapter.add(leanbackSetting);
        this.logout = new LeanbackSetting();
        this.logout.id = 2;
        this.logout.labelResourceId = R.string.logout_label;
        this.logout.iconResourceId = R.drawable.ic_logout;
    }
}
