package com.soldavo.android.ui.leanback.presenter.selector;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.soldavo.android.bean.leanback.SeeMoreTitle;
import com.soldavo.android.ui.leanback.presenter.SettingPresenter;
import com.soldavo.android.ui.leanback.presenter.TitleListItemPresenter;

import com.soldavo.android.util.ResourceCache;

/**
 * Each call creates a new presenter. A SeeMoreTitle gets a SettingPresenter, and anything else,
 * including null, gets a TitleListItemPresenter.
 */
public final class TitlePresenterSelector extends PresenterSelector {
    @Override
    public final Presenter getPresenter(Object item) {
        if (item instanceof SeeMoreTitle) {
            SettingPresenter presenter = new SettingPresenter();
            presenter.context = new ResourceCache();
            return presenter;
        }
        return new TitleListItemPresenter(0);
    }
}
