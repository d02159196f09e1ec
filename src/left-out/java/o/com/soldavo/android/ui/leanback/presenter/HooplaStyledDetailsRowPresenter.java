/*
 * Full-width details row presenter that builds its row view holder by hand so it can recolor the
 * details frame and actions background with two colors read at construction. createRowViewHolder
 * inflates the lb_fullwidth_details_overview layout and links the logo holder to its parent holder
 * and this presenter. It then sets the initial state, attaches the action adapter, rounds the
 * overview frame and installs an unhandled-key listener on the actions row. Only after that does
 * it paint the two backgrounds.
 */
package o.com.soldavo.android.ui.leanback.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DividerPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter$1;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.soldavo.android.R;
import com.soldavo.android.ui.leanback.presenter.TitleDetailsDescriptionPresenter;

import okhttp3.Headers$Companion;

public final class HooplaStyledDetailsRowPresenter extends FullWidthDetailsOverviewRowPresenter {

    /**
     * Both colors are resolved once from the constructor's context: primaryColor fills the details
     * frame, and primaryColorDark fills the actions background.
     */
    public final int primaryColor;
    public final int primaryColorDark;

    public HooplaStyledDetailsRowPresenter(FragmentActivity context, TitleDetailsDescriptionPresenter titleDetailsDescriptionPresenter, DividerPresenter dividerPresenter) {
        super(titleDetailsDescriptionPresenter, dividerPresenter);
        this.primaryColor = ContextCompat.getColor(context, R.color.detail_view_background);
        this.primaryColorDark = ContextCompat.getColor(context, R.color.detail_view_actionbar_background);
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lb_fullwidth_details_overview, parent, false);
        FullWidthDetailsOverviewRowPresenter.ViewHolder vh = new FullWidthDetailsOverviewRowPresenter.ViewHolder(this, v, this.mDetailsPresenter, this.mDetailsOverviewLogoPresenter);
        DetailsOverviewLogoPresenter.ViewHolder logoViewHolder = vh.mDetailsLogoViewHolder;
        logoViewHolder.mParentViewHolder = vh;
        logoViewHolder.mParentPresenter = this;
        setState(vh, 0);
        vh.mActionBridgeAdapter = new VerticalGridPresenter.VerticalGridItemBridgeAdapter(this, vh);
        View view = vh.mOverviewFrame;
        // The overview frame is clipped to a rounded outline whose radius comes from the leanback
        // corner radius dimension.
        Headers$Companion.setClipToRoundedOutline(view, view.getResources().getDimensionPixelSize(R.dimen.lb_rounded_rect_corner_radius), true);
        if (!this.mSelectEffectEnabled) {
            view.setForeground(null);
        }
        FullWidthDetailsOverviewRowPresenter$1 unhandledKeyListener = new FullWidthDetailsOverviewRowPresenter$1(vh);
        vh.mActionsRow.setOnUnhandledKeyListener(unhandledKeyListener);
        v.findViewById(R.id.details_overview_actions_background).setBackgroundColor(this.primaryColorDark);
        v.findViewById(R.id.details_frame).setBackgroundColor(this.primaryColor);
        return vh;
    }
}
