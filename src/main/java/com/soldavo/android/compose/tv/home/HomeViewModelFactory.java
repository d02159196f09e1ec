/*
 * A single factory class builds one of five view models. The kind chosen at construction picks the
 * type, and every view model receives the same ComposeTvFrameworkImpl.
 */
package com.soldavo.android.compose.tv.home;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl;
import com.soldavo.android.compose.tv.common.components.promoCarousel.PromoCarouselViewModel;
import com.soldavo.android.compose.tv.splash.SplashScreenViewModel;
import com.soldavo.android.compose.tv.welcome.EmailPasswordViewModel;
import com.soldavo.android.compose.tv.welcome.SignInViewModel;

public final class HomeViewModelFactory implements ViewModelProvider.Factory {
    public final int kind;
    public final ComposeTvFrameworkImpl framework;

    public HomeViewModelFactory(ComposeTvFrameworkImpl framework, int kind) {
        this.kind = kind;
        this.framework = framework;
    }

    @Override
    public ViewModel create(Class type) {
        // The requested Class is ignored, so the result depends only on kind. Kinds 0 to 3 map in
        // order to the first four view models. Any other value, such as 4 or -1, gives
        // SignInViewModel.
        switch (kind) {
            case 0:
                return new HomeViewModel(framework);
            case 1:
                return new PromoCarouselViewModel(framework);
            case 2:
                return new SplashScreenViewModel(framework);
            case 3:
                return new EmailPasswordViewModel(framework);
            default:
                return new SignInViewModel(framework);
        }
    }
}
