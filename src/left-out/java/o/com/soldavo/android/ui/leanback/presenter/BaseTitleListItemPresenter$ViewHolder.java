/*
 * Leanback view holder that owns a title card view and loads a cover image into it through the
 * app-wide image loader, clearing the old image first.
 */
package o.com.soldavo.android.ui.leanback.presenter;

import android.content.Context;
import android.view.View;

import androidx.leanback.widget.Presenter;

import com.soldavo.android.R;
import com.soldavo.android.util.BaseImageLoader;
import com.soldavo.android.view.leanback.TitleListItemImageCardView;

import coil.disk.DispatchLambda;
import o.com.soldavo.android.service.Framework;
import org.jsoup.nodes.Element$1;

public final class BaseTitleListItemPresenter$ViewHolder extends Presenter.ViewHolder {

    /**
     * Must be assigned before setCardViewImage runs, because that method uses it without a null
     * check.
     */
    public TitleListItemImageCardView cardView;

    public BaseTitleListItemPresenter$ViewHolder(View view) {
        super(view);
    }

    public final void setCardViewImage(String url) {
        TitleListItemImageCardView cardView = this.cardView;
        // Clears the prior image so a reused card does not keep showing the previous cover while
        // the new load runs.
        cardView.setMainImage(null);
        Framework.instance.getClass();
        Element$1 imageLoader = Framework.getImageLoader();
        Context context = cardView.getContext();
        BaseImageLoader loader = (BaseImageLoader) imageLoader.val$accum;
        loader.with(context);
        // Scales the image to the card's size without enlarging it, fits it inside, and shows the
        // large icon drawable if loading fails.
        loader.load(url).resize(cardView.getImageWidth(), cardView.getImageHeight()).onlyScaleDown().centerInside().error(R.drawable.icon_large).into(new DispatchLambda(27, this));
    }
}
