/*
 * Binds borrowed titles to cards: title text, cover dimensions for the title's kind, thumbnail and
 * action text.
 */
package com.soldavo.android.ui.leanback.presenter;

import androidx.leanback.widget.Presenter;

import com.soldavo.android.bean.leanback.CoverArtDimensions;
import com.soldavo.android.bean.v4.BorrowedTitleListItem;
import com.soldavo.android.bean.v4.TitleListItem;

public class BorrowedTitlesPresenter extends BaseTitleListItemPresenter {

    /**
     * Left empty because onBindViewHolder is overridden and does the binding itself.
     */
    @Override
    public void doViewBind(ViewHolder holder, TitleListItem item) {
        // Do Nothing!
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // Items or holders of other types are skipped, leaving the card as it was.
        if (item instanceof BorrowedTitleListItem && holder instanceof ViewHolder) {
            BorrowedTitleListItem titleListItem = (BorrowedTitleListItem) item;
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.cardView.setTitleText(titleListItem.title);
            viewHolder.cardView.setup(
                    CoverArtDimensions.fromKindName(titleListItem.kindName)
            );
            viewHolder.setCardViewImage(titleListItem.thumbnail);
            viewHolder.cardView.setContentText(titleListItem.actionText);
        }
    }
}
