package com.soldavo.android.ui.leanback.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar$1;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import coil.util._Collections;

import com.soldavo.android.R;

/**
 * Full-width details row that reuses the stock leanback layout but paints the actions strip and
 * details panel with the app's own colors.
 */
public final class HooplaStyledDetailsRowPresenter extends FullWidthDetailsOverviewRowPresenter {

    public final int primaryColor;
    public final int primaryColorDark;

    public HooplaStyledDetailsRowPresenter(FragmentActivity context, TitleDetailsDescriptionPresenter titleDetailsDescriptionPresenter, HooplaStyledDetailsOverviewLogoPresenter logoPresenter) {
        super(titleDetailsDescriptionPresenter, logoPresenter);

        // Colors are resolved once from the given context and reused for every row this presenter
        // creates.
        primaryColor = context.getColor(R.color.detail_view_background);
        primaryColorDark = context.getColor(R.color.detail_view_actionbar_background);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lb_fullwidth_details_overview, parent, false);

        FullWidthDetailsOverviewRowPresenter.ViewHolder vh =
                new FullWidthDetailsOverviewRowPresenter.ViewHolder(this, rootView, mDetailsPresenter,
                        mDetailsOverviewLogoPresenter);
        // The logo holder is linked back to its row and presenter, and the state is initialised,
        // before the row is handed out.
        DetailsOverviewLogoPresenter.ViewHolder logoViewHolder = vh.mDetailsLogoViewHolder;
        logoViewHolder.mParentViewHolder = vh;
        logoViewHolder.mParentPresenter = this;
        setState(vh, 0);
        vh.mActionBridgeAdapter = new VerticalGridPresenter.VerticalGridItemBridgeAdapter(this, vh);

        View mOverviewFrame = vh.mOverviewFrame;
        _Collections.setClipToRoundedOutline(mOverviewFrame,
                mOverviewFrame.getResources().getDimensionPixelSize(
                        R.dimen.lb_rounded_rect_corner_radius), true);
        // With the select effect disabled the frame keeps no foreground drawable.
        if (!this.mSelectEffectEnabled) {
            mOverviewFrame.setForeground(null);
        }

        Toolbar$1 actionsUnhandledKeyListener = new Toolbar$1(22, vh);
        vh.mActionsRow.setOnUnhandledKeyListener(actionsUnhandledKeyListener);

        View background = rootView.findViewById(R.id.details_overview_actions_background);
        // These colors are applied after inflation, so they override any background set in the
        // layout.
        background.setBackgroundColor(this.primaryColorDark);

        View detailsPanel = rootView.findViewById(R.id.details_frame);
        detailsPanel.setBackgroundColor(this.primaryColor);

        return vh;
    }
}
