/*
 * A presenter for title list cards with two behaviors, chosen by kind. Kind 1 binds
 * BorrowedTitleListItem items itself in onBindViewHolder and shows the action text where other
 * cards show a subtitle. Every other kind passes binding to the base presenter. doViewBind fills a
 * card only for kind 0, setting the title, the subtitle, cover art sizing from the kind name, the
 * overlay and the thumbnail, and does nothing for any other kind.
 */
package com.soldavo.android.ui.leanback.presenter;

import androidx.leanback.widget.Presenter;

import com.soldavo.android.bean.leanback.CoverArtDimensions;
import com.soldavo.android.bean.v4.BorrowedTitleListItem;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.view.leanback.TitleListItemImageCardView;

public final class TitleListItemPresenter extends BaseTitleListItemPresenter {

    public final int kind;

    public TitleListItemPresenter(int kind) {
        super();

        this.kind = kind;
    }

    private void doViewBindBorrowedTitles(BaseTitleListItemPresenter.ViewHolder viewHolder, TitleListItem titleListItem) {
        /* no-op */
    }

    @Override
    public void doViewBind(BaseTitleListItemPresenter.ViewHolder viewHolder, TitleListItem titleListItem) {
        switch (kind) {
            case 0:
                TitleListItemImageCardView cardView = viewHolder.cardView;
                cardView.setTitleText(titleListItem.title);
                cardView.setContentText(titleListItem.subtitle);
                // Card sizing is looked up from the item's kind name and applied with the overlay
                // before the thumbnail is set.
                cardView.setup(CoverArtDimensions.fromKindName(titleListItem.kindName), titleListItem.overlay);
                viewHolder.setCardViewImage(titleListItem.thumbnail);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object object) {
        switch (kind) {
            default:
                super.onBindViewHolder(viewHolder, object);
                break;
            case 1:
                // Kind 1 never calls the base bind, so an item or holder of any other type leaves
                // the card unchanged.
                if (object instanceof BorrowedTitleListItem && viewHolder instanceof BaseTitleListItemPresenter.ViewHolder) {
                    BaseTitleListItemPresenter.ViewHolder vh = (BaseTitleListItemPresenter.ViewHolder) viewHolder;
                    BorrowedTitleListItem obj = (BorrowedTitleListItem) object;
                    vh.cardView.setTitleText(obj.title);
                    vh.cardView.setup(CoverArtDimensions.fromKindName(obj.kindName), obj.overlay);
                    vh.setCardViewImage(obj.thumbnail);
                    // The content line shows the action text, not a subtitle.
                    vh.cardView.setContentText(obj.actionText);
                }
                break;
        }
    }
}
