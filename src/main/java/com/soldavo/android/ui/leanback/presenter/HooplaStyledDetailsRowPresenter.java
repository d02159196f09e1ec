/*
 * A full-width leanback details row presenter that keeps the stock row built by its superclass and
 * only recolors it: the actions area gets the darker color and the details frame the lighter one.
 * Both colors are resolved once in the constructor from the activity's resources, so every row
 * this presenter creates shares them.
 */
package com.soldavo.android.ui.leanback.presenter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.soldavo.android.R;

public final class HooplaStyledDetailsRowPresenter extends FullWidthDetailsOverviewRowPresenter {

    public final int primaryColor;
    public final int primaryColorDark;

    public HooplaStyledDetailsRowPresenter(FragmentActivity context, TitleDetailsDescriptionPresenter titleDetailsDescriptionPresenter, HooplaStyledDetailsOverviewLogoPresenter logoPresenter) {
        super(titleDetailsDescriptionPresenter, logoPresenter);

        primaryColor = context.getColor(R.color.detail_view_background);
        primaryColorDark = context.getColor(R.color.detail_view_actionbar_background);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // Leanback builds the stock row: its layout, the logo holder linked back to this row and
        // presenter, the rounded overview frame and the actions key handling.
        RowPresenter.ViewHolder vh = super.createRowViewHolder(parent);
        View rootView = vh.view;

        // These are set after the superclass builds the row, so the colors replace what the stock
        // layout applied.
        View background = rootView.findViewById(R.id.details_overview_actions_background);
        background.setBackgroundColor(this.primaryColorDark);

        View detailsPanel = rootView.findViewById(R.id.details_frame);
        detailsPanel.setBackgroundColor(this.primaryColor);

        return vh;
    }
}
