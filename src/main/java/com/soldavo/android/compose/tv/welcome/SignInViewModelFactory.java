/*
 * Creates view models for a ViewModelProvider. The view model type is fixed when the factory is
 * built, so each create call returns a new instance of that one type.
 */
package com.soldavo.android.compose.tv.welcome;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl;
import com.soldavo.android.compose.tv.splash.SplashScreenViewModel;
import com.soldavo.android.compose.tv.termsofuse.TvTermsOfUseViewModel;

/**
 * One factory type serves four view models, and kind chooses among them. Each one is handed the
 * same framework instance.
 */
public final class SignInViewModelFactory implements ViewModelProvider.Factory {
    /**
     * Selector read on every create call; only 0, 1 and 2 name a specific type.
     */
    public final int kind;
    public final ComposeTvFrameworkImpl framework;

    public SignInViewModelFactory(ComposeTvFrameworkImpl framework, int kind) {
        this.kind = kind;
        this.framework = framework;
    }

    @Override
    public final ViewModel create(Class modelClass) {
        // modelClass is not read here. Kind 0 gives SignInViewModel, 1 SplashScreenViewModel, 2
        // TvTermsOfUseViewModel, and any other value, negatives included, EmailPasswordViewModel.
        switch (kind) {
            case 0:
                return new SignInViewModel(framework);
            case 1:
                return new SplashScreenViewModel(framework);
            case 2:
                return new TvTermsOfUseViewModel(framework);
            default:
                return new EmailPasswordViewModel(framework);
        }
    }
}
