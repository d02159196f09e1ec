/*
 * Lets a ViewModelProvider build HomeViewModel objects that share the one ComposeTvFrameworkImpl
 * given at construction.
 */
package o.com.soldavo.android.compose.tv.home;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import o.com.soldavo.android.compose.tv.ComposeTvFrameworkImpl;

public final class HomeViewModelFactory implements ViewModelProvider.Factory {
    public final ComposeTvFrameworkImpl framework;

    public HomeViewModelFactory(ComposeTvFrameworkImpl composeTvFrameworkImpl) {
        this.framework = composeTvFrameworkImpl;
    }

    @Override
    public final ViewModel create(Class cls) {
        // Ignores the requested class and always returns a new HomeViewModel.
        return new HomeViewModel(this.framework);
    }
}
