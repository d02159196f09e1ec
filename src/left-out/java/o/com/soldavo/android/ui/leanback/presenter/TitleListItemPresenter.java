/*
 * Binds title list items onto title card views in one of two modes, chosen by presenterType. In
 * type 0, onBindViewHolder defers to the superclass, and doViewBind sets the title, subtitle,
 * cover-art dimensions and overlay, then loads the thumbnail. In type 1, onBindViewHolder fills
 * borrowed-item cards directly and shows the action text where a subtitle would go.
 */
package o.com.soldavo.android.ui.leanback.presenter;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.Presenter;

import com.soldavo.android.view.leanback.TitleListItemImageCardView;

import o.com.soldavo.android.bean.leanback.CoverArtDimensions;
import o.com.soldavo.android.bean.v4.BorrowedTitleListItem;
import o.com.soldavo.android.bean.v4.Overlay;
import o.com.soldavo.android.bean.v4.TitleListItem;

public final class TitleListItemPresenter extends AbstractDetailsDescriptionPresenter {

    // 0: plain title list items, 1: borrowed title list items
    public final int presenterType;

    public TitleListItemPresenter(int i) {
        // The value 2 is passed to the superclass as is; presenterType alone decides the mode.
        super(2);
        this.presenterType = i;
    }

    private final void doViewBindBorrowedTitles(BaseTitleListItemPresenter$ViewHolder vh, TitleListItem item) {
    }

    /**
     * Only type 0 fills the card; any other type returns without touching it.
     */
    @Override
    public final void doViewBind(BaseTitleListItemPresenter$ViewHolder vh, TitleListItem item) {
        switch (this.presenterType) {
            case 0:
                TitleListItemImageCardView cardView = vh.cardView;
                cardView.setTitleText(item.title);
                String subtitle = item.subtitle;
                cardView.setContentText(subtitle);
                CoverArtDimensions kind = CoverArtDimensions.fromKindName(item.kindName);
                Overlay overlay = item.overlay;
                cardView.setup(kind, overlay);
                vh.setCardViewImage(item.thumbnail);
                return;
            default:
                return;
        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        switch (this.presenterType) {
            case 1:
                // Items or holders of any other type are skipped without error, leaving the card
                // showing whatever it last displayed.
                if ((item instanceof BorrowedTitleListItem) && (holder instanceof BaseTitleListItemPresenter$ViewHolder)) {
                    BorrowedTitleListItem borrowedTitleListItem = (BorrowedTitleListItem) item;
                    BaseTitleListItemPresenter$ViewHolder vh = (BaseTitleListItemPresenter$ViewHolder) holder;
                    vh.cardView.setTitleText(borrowedTitleListItem.title);
                    CoverArtDimensions kind = CoverArtDimensions.fromKindName(borrowedTitleListItem.kindName);
                    Overlay overlay = borrowedTitleListItem.overlay;
                    TitleListItemImageCardView cardView = vh.cardView;
                    cardView.setup(kind, overlay);
                    vh.setCardViewImage(borrowedTitleListItem.thumbnail);
                    // Borrowed cards show the action text in the slot where plain cards show the
                    // subtitle.
                    String description = borrowedTitleListItem.actionText;
                    cardView.setContentText(description);
                    return;
                }
                return;
            default:
                // Every type other than 1, type 0 included, uses the superclass bind.
                super.onBindViewHolder(holder, item);
                return;
        }
    }
}
