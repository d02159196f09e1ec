package com.soldavo.android.ui.leanback.presenter.selector;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.soldavo.android.bean.leanback.SeeMoreTitle;
import com.soldavo.android.ui.leanback.presenter.SettingPresenter;
import com.soldavo.android.ui.leanback.presenter.TitleListItemPresenter;

import com.soldavo.android.util.ResourceCache;

/**
 * Each selector creates its presenters once and returns the same ones on every call. A
 * SeeMoreTitle gets the SettingPresenter, and anything else, including null, gets the
 * TitleListItemPresenter.
 */
public final class TitlePresenterSelector extends PresenterSelector {
    private SettingPresenter settingPresenter;
    private TitleListItemPresenter titleListItemPresenter;

    @Override
    public final Presenter getPresenter(Object item) {
        if (item instanceof SeeMoreTitle) {
            if (settingPresenter == null) {
                settingPresenter = new SettingPresenter();
                settingPresenter.context = new ResourceCache();
            }
            return settingPresenter;
        }
        if (titleListItemPresenter == null) {
            titleListItemPresenter = new TitleListItemPresenter(0);
        }
        return titleListItemPresenter;
    }
}
