/*
 * Builds the page fragment for the selected browse row by matching its header id against four
 * string resource ids. Any other id produces a browse-titles fragment for that header id. Each
 * call also sets the home fragment's title to the row name and clears its subtitle. Only fragments
 * that extend LeanbackBasePageRowFragment receive a link back to the home fragment.
 */
package com.soldavo.android.ui.fragment.leanback;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.Row;

import com.soldavo.android.R;
import com.soldavo.android.view.leanback.HooplaTitleView;

public final class LeanbackPageRowFragmentFactory extends BrowseSupportFragment.FragmentFactory {
    public final LeanbackHomeFragment homeFragment;

    public LeanbackPageRowFragmentFactory(LeanbackHomeFragment leanbackHomeFragment) {
        this.homeFragment = leanbackHomeFragment;
    }

    @Override
    public final Fragment createFragment(Object obj) {
        Fragment leanbackBasePageRowFragment;
        Row row = (Row) obj;
        // Header ids are string resource ids, so they are compared directly against R.string
        // values.
        long headerId = row.getHeaderItem().getId();
        if (headerId == R.string.tab_borrowed) {
            leanbackBasePageRowFragment = new LeanbackBorrowedTitlesFragment();
        } else if (headerId == R.string.now_playing_label) {
            leanbackBasePageRowFragment = new LeanbackNowPlayingFragment();
        } else if (headerId == R.string.tab_favorites) {
            leanbackBasePageRowFragment = new LeanbackFavoriteTitlesFragment();
        } else if (headerId == R.string.tab_settings) {
            leanbackBasePageRowFragment = new LeanbackSettingsFragment();
        } else {
            // For example, a header id outside the four listed above becomes
            // LeanbackBrowseTitlesFragment.newInstance(headerId).
            leanbackBasePageRowFragment = LeanbackBrowseTitlesFragment.newInstance(headerId);
        }
        String title = row.getHeaderItem().getName();
        LeanbackHomeFragment leanbackHomeFragment = this.homeFragment;
        leanbackHomeFragment.setTitle(title);
        // The subtitle field is cleared even when the title view does not exist yet, so a view
        // created later does not show an old subtitle.
        leanbackHomeFragment.fragmentSubtitle = "";
        HooplaTitleView hooplaTitleView = leanbackHomeFragment.titleView;
        if (hooplaTitleView != null) {
            hooplaTitleView.setSubtitle("");
        }
        if (leanbackBasePageRowFragment instanceof LeanbackBasePageRowFragment) {
            ((LeanbackBasePageRowFragment) leanbackBasePageRowFragment).setHomeFragment(leanbackHomeFragment);
        }
        return leanbackBasePageRowFragment;
    }
}
