/*
 * Chooses a Leanback presenter for each item: SeeMoreTitle items get a SettingPresenter and every
 * other object gets a TitleListItemPresenter. Each presenter is created the first time it is
 * needed and then reused, so all items of one kind share a single instance for the life of the
 * selector.
 */
package o.com.soldavo.android.ui.leanback.presenter.selector;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.soldavo.android.util.ResourceCache;

import o.com.soldavo.android.bean.leanback.SeeMoreTitle;
import o.com.soldavo.android.ui.leanback.presenter.SettingPresenter;
import o.com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter;

public final class TitlePresenterSelector extends PresenterSelector {

    /**
     * Stays null until the first SeeMoreTitle is requested. After that, every SeeMoreTitle gets
     * this same instance.
     */
    private SettingPresenter cachedSettingPresenter;
    private TitleListItemPresenter cachedTitleListItemPresenter;

    @Override
    public final Presenter getPresenter(Object obj) {
        Presenter presenter;
        if (obj instanceof SeeMoreTitle) {
            if (cachedSettingPresenter == null) {
                SettingPresenter settingPresenter = new SettingPresenter();
                // Each SettingPresenter gets its own new ResourceCache as its context.
                settingPresenter.context = new ResourceCache();
                cachedSettingPresenter = settingPresenter;
            }
            presenter = cachedSettingPresenter;
        } else {
            // Any object that is not a SeeMoreTitle lands here, including null, because instanceof
            // is false for null.
            if (cachedTitleListItemPresenter == null) {
                cachedTitleListItemPresenter = new TitleListItemPresenter(0);
            }
            presenter = cachedTitleListItemPresenter;
        }
        return presenter;
    }
}
