package o.com.soldavo.android.ui.leanback.presenter.selector;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.soldavo.android.util.ResourceCache;

import o.com.soldavo.android.bean.leanback.SeeMoreTitle;
import o.com.soldavo.android.ui.leanback.presenter.SettingPresenter;
import o.com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter;

public final class TitlePresenterSelector extends PresenterSelector {

    @Override
    public final Presenter getPresenter(Object obj) {
        Presenter presenter;
        if (obj instanceof SeeMoreTitle) {
            SettingPresenter settingPresenter = new SettingPresenter();
            // Each SettingPresenter gets its own new ResourceCache as its context.
            settingPresenter.context = new ResourceCache();
            presenter = settingPresenter;
        } else {
            presenter = new TitleListItemPresenter(0);
        }
        return presenter;
    }
}
