/*
 * Returns one value, chosen by classId, for a lazy or factory slot: HTTP clients, view-model
 * factories, Compose theme values, route serializers, repositories and SQLite helpers. Any id
 * outside 0 to 28 falls through to BingePassTitleDetailsUiDelegate's initializer. The class holds
 * no state beyond classId. Several branches read the global Framework.instance or
 * App.getInstance(), so those must be set up before those branches run. Branches 24 to 26 create
 * their helper only on the first call and return the one kept in the helper's static instance
 * field afterwards. Branches 6 and 10 always throw, and branches 7 and 11 return null.
 */
package com.soldavo.android.image.coil

import org.koin.java.KoinJavaComponent

import androidx.compose.material3.Shapes
import androidx.compose.runtime.DynamicProvidableCompositionLocal
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.navigation.`NavController$$ExternalSyntheticLambda1`
import com.soldavo.android.app.App
import com.soldavo.android.audio.LastPlayedState
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate
import com.soldavo.android.ui.fragment.BaseBottomNavigationFragment
import com.soldavo.android.ui.fragment.BrowseMoreBingePassBundleFragment
import kotlin.jvm.internal.Reflection
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.internal.NavBackStackEntryImpl
import coil.memory.EmptyStrongMemoryCache
import com.soldavo.android.analytics.BusinessAnalyticsSQLiteOpenHelper
import com.soldavo.android.compose.mobile.theme.HooplaDesignTypography
import com.soldavo.android.compose.mobile.theme.ThemeKt
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.routes.Routes
import com.soldavo.android.compose.tv.welcome.SignInViewModelFactory
import com.soldavo.android.repository.ChatAssistantMessageRepository
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.LeanbackRendezvousTokenTableHelper
import com.soldavo.android.sqlite.impl.DeviceSQLiteOpenHelper
import kotlin.Unit
import kotlin.jvm.functions.Function0
import com.soldavo.android.ui.uiutils.UuidKt
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.internal.ObjectSerializer
import okhttp3.OkHttpClient

class ImageLoaderBuilderLambda2(
    @JvmField val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            // Each call builds a separate client with default builder settings.
            0 -> return OkHttpClient(OkHttpClient.Builder());
            1 -> {
                // This branch is run only for its side effect of resetting the stored last-played
                // audio state, and Unit is the returned value.
                Framework.instance.lastPlayedAudioDataStore.updateLastPlayedState(LastPlayedState.NONE);
                return Unit;
            }
            2 -> return BaseBottomNavigationFragment.lazyValueInitializer();
            3 -> return BrowseMoreBingePassBundleFragment.primaryLazyValueInitializer();
            4 -> return BrowseMoreBingePassBundleFragment.secondaryLazyValueInitializer();
            // Fetches ComposeTvFrameworkImpl from the global Koin context, so Koin must already be
            // started when this branch runs.
            5 -> return SignInViewModelFactory(KoinJavaComponent.get<ComposeTvFrameworkImpl>(ComposeTvFrameworkImpl::class.java) as ComposeTvFrameworkImpl, 2);
            // Reaching this branch means no LocalLifecycleOwner value was provided, and the lookup
            // fails with this message.
            6 -> throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            7 -> {
                val compositionLocal: DynamicProvidableCompositionLocal<*> = LocalViewModelStoreOwner.LocalViewModelStoreOwner
                return null;
            }
            8 -> return SavedStateViewModelFactory();
            9 -> {
                val emptyStrongMemoryCache: EmptyStrongMemoryCache = EmptyStrongMemoryCache(15)
                // Registers an initializer keyed by the KClass of SavedStateViewModel, and build()
                // then returns the assembled result.
                emptyStrongMemoryCache.addInitializer(Reflection.getOrCreateKotlinClass(NavBackStackEntryImpl.SavedStateViewModel::class.java), `NavController$$ExternalSyntheticLambda1`(25))
                return emptyStrongMemoryCache.build()
            }
            10 -> throw IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            11 -> return null;
            // Reads the lazy delegate held on Framework, so the first access runs that delegate's
            // initializer.
            12 -> return Framework.instance.`businessAnalyticsDataStore$delegate`.value as BusinessAnalyticsSQLiteOpenHelper;
            13 -> {
                val cornerRadius = 20f
                // The first three Shapes parameters get rounded shapes, with radius 15 for the
                // first and 20 for the next two.
                return Shapes(RoundedCornerShapeKt.RoundedCornerShape_0680j_4(15f), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius), 17)
            }
            14 -> return HooplaDesignTypography();
            15 -> return ThemeKt.LightColors;
            16 -> return Unit;
            // Each route object gets an ObjectSerializer named by the route's fully qualified
            // name, with no annotations. Encoding writes that name, and decoding returns the same
            // singleton object.
            17 -> return ObjectSerializer("com.soldavo.android.compose.tv.routes.Routes.EmailPassword", Routes.EmailPassword, arrayOf<Annotation>());
            18 -> return ObjectSerializer("com.soldavo.android.compose.tv.routes.Routes.Home", Routes.Home, arrayOf<Annotation>());
            19 -> return ObjectSerializer("com.soldavo.android.compose.tv.routes.Routes.SignIn", Routes.SignIn, arrayOf<Annotation>());
            20 -> return ObjectSerializer("com.soldavo.android.compose.tv.routes.Routes.Splash", Routes.Splash, arrayOf<Annotation>());
            21 -> return ObjectSerializer("com.soldavo.android.compose.tv.routes.Routes.TitleDetails", Routes.TitleDetails, arrayOf<Annotation>());
            22 -> return ObjectSerializer("com.soldavo.android.compose.tv.routes.Routes.Welcome", Routes.Welcome, arrayOf<Annotation>());
            23 -> return Framework.instance.user;
            24 -> {
                // The device helper is created with the application, the given name and version 1
                // on the first call. Later calls reuse it from the static field.
                val app: App = App.getInstance()
                if (DeviceSQLiteOpenHelper.instance == null) {
                    DeviceSQLiteOpenHelper.instance = DeviceSQLiteOpenHelper(app, "com.soldavo.android:device", null, 1)
                }
                return DeviceSQLiteOpenHelper.instance!!
            }
            25 -> {
                val app: App = App.getInstance()
                // Same create-once pattern as the device helper, built here from the application
                // alone.
                if (BusinessAnalyticsSQLiteOpenHelper.instance == null) {
                    BusinessAnalyticsSQLiteOpenHelper.instance = BusinessAnalyticsSQLiteOpenHelper(app)
                }
                return BusinessAnalyticsSQLiteOpenHelper.instance!!
            }
            26 -> {
                val app: App = App.getInstance()
                if (LeanbackRendezvousTokenTableHelper.instance == null) {
                    // Same create-once pattern, using the name "LeanbackRendezvousToken" and
                    // version 1.
                    LeanbackRendezvousTokenTableHelper.instance = LeanbackRendezvousTokenTableHelper(app, "LeanbackRendezvousToken", null, 1)
                }
                return LeanbackRendezvousTokenTableHelper.instance!!
            }
            // Unlike the SQLite helpers above, a new repository is built on each call, with
            // Dispatchers.IO as its dispatcher.
            27 -> return ChatAssistantMessageRepository(Dispatchers.IO, Framework.instance.webService);
            28 -> return LibraryBrandingRepository();
            else -> return BingePassTitleDetailsUiDelegate.lazyValueInitializer();
        }
    }
}
