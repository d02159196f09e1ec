/*
 * Builds objects for a Koin module from one function class, whose constructor number picks the
 * branch that invoke runs. Most branches read o1 as a Koin Scope and resolve what they need from
 * it: WebService in most, and in some BusinessAnalyticsService, NetworkManager, Context,
 * DownloadsDataStore or ChatAssistantMessageRepository. They then return a new object, passing
 * Dispatchers.IO first where the constructor takes it. Two branches differ: branch 1 wraps a View
 * and its label into a view holder, and branch 2 writes a NavHostController's state, taken from
 * o2, into a Bundle. A branch that resolves another type works only once that type is bound in the
 * same scope graph.
 */
package o.com.soldavo.android.di

import android.content.Context
import android.os.Bundle
import android.view.View
import com.soldavo.android.ui.widget.tooltip.TooltipPopup
import com.soldavo.android.compose.node.UiApplier
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavBackStackEntryState
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import com.soldavo.android.audio.AudiobookDataManagerImpl
import com.soldavo.android.controller.ChatAssistantController
import com.soldavo.android.controller.CuratedSearchControllerImpl
import com.soldavo.android.controller.SearchResultsControllerImpl
import com.soldavo.android.controller.leanback.LeanbackBorrowedTitlesControllerImpl
import com.soldavo.android.download.DownloadDelegateImpl
import com.soldavo.android.download.DownloadSqlOpenHelper
import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.ui.fragment.CategoriesSearchResultsFragment
import androidx.savedstate.SavedStateRegistryController
import com.soldavo.android.image.coil.ImageLoaderBuilderLambda2
import coil.intercept.RealInterceptorChain
import o.com.soldavo.android.analytics.BusinessAnalyticsService
import o.com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import o.com.soldavo.android.bean.graphql.Audience
import o.com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import o.com.soldavo.android.network.NetworkManager
import o.com.soldavo.android.repository.ChatAssistantMessageRepository
import o.com.soldavo.android.repository.CuratedSearchRepository
import o.com.soldavo.android.repository.FavoritesRepository
import o.com.soldavo.android.repository.LibraryBrandingRepository
import o.com.soldavo.android.webservices.manager.ChatAssistantWebService
import o.com.soldavo.android.webservices.manager.WebService
import kotlin.collections.ArrayDeque
import kotlin.collections.toMap
import kotlin.jvm.functions.Function2
import androidx.core.os.bundleOf
import kotlinx.coroutines.Dispatchers
import okhttp3.Handshake
import okhttp3.Request
import okio.Path
import com.soldavo.android.di.koin.instance.ResolutionContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.scope.`Scope$$ExternalSyntheticLambda0`

// Shared two-argument function; classId selects which Koin definition (or saver) runs.
class SearchModuleDefinition(val classId: Int) : Function2<Any?, Any?, Any?> {

    /**
     * Neither argument is checked up front. Each branch casts o1, and o2 where it uses it,
     * straight to the type it expects, so an argument of the wrong type fails with
     * ClassCastException inside that branch.
     */
    override fun invoke(o1: Any?, o2: Any?): Any? {
        // Ids 0 to 28 have their own branches, and some pairs build the same thing: 15 and 26, 16
        // and 27, 17 and 28. Any other id, negative or above 28, falls to the else branch.
        return when (classId) {
            0 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                val repository = scope.resolveWithOptionalLogging(LibraryBrandingRepository::class, null, null) as LibraryBrandingRepository
                // Branch 14 builds TooltipPopup from the scheduler, the service and the number 4.
                // This branch instead passes a resolved LibraryBrandingRepository as the third
                // argument, so it needs that binding as well as WebService.
                TooltipPopup(scheduler, service, repository)
            }
            1 -> {
                // Here o1 is the row View and o2 its label text, not a Scope. The text is set on
                // the holder's textView before the holder is returned, so callers get a holder
                // that already shows it.
                val view = o1 as View
                val text = o2 as String
                val holder = CategoriesSearchResultsFragment.CategoryViewHolder(view)
                holder.textView.setText(text)
                holder
            }
            2 -> {
                // Writes the navigation controller state into a bundle.
                val controller: NavController = o2 as NavHostController
                // This branch reads only o2 and ignores o1. Everything saved comes from the
                // controller's impl: the navigator map, the back queue, the back-stack id map and
                // the saved back-stack states, plus the controller's deep-link flag. Each part is
                // written only when it is non-empty, or true for the flag.
                val impl = controller.impl
                val names = ArrayList<String>()
                val navigatorState = bundleOf()
                // toMap copies the navigator map, so the loop walks a snapshot of it. A navigator
                // whose onSaveState returns null is skipped and its name is not recorded. For
                // example, with navigators A and B where only B saves, names ends as [B].
                for (entry in impl._navigatorProvider._navigators.toMap().entries) {
                    val name = entry.key as String
                    val savedNavigatorState = (entry.value as Navigator<*>).onSaveState()
                    if (savedNavigatorState != null) {
                        names.add(name)
                        Handshake.Companion.putSavedState_impl(navigatorState, name, savedNavigatorState)
                    }
                }
                // navState starts null and is created by the first section that has something to
                // write. So a controller with no navigator state, empty stacks and no handled deep
                // link yields null rather than an empty Bundle.
                var navState: Bundle?
                if (!names.isEmpty()) {
                    navState = bundleOf()
                    // The names list and the per-navigator bundles both go into navigatorState,
                    // which is then nested in navState under its own key. A reader can then find
                    // each navigator's bundle by the listed names.
                    Handshake.Companion.putStringList_impl("android-support-nav:controller:navigatorState:names", navigatorState, names)
                    Handshake.Companion.putSavedState_impl(navState, "android-support-nav:controller:navigatorState", navigatorState)
                } else {
                    navState = null
                }
                // The back queue is saved in queue order, so restoring the list rebuilds the stack
                // in the same order.
                val backQueue = impl.backQueue
                if (!backQueue.isEmpty()) {
                    if (navState == null) {
                        navState = bundleOf()
                    }
                    val backStack = ArrayList<Bundle>()
                    // Each back-queue entry becomes one bundle holding four things: its string id,
                    // its destination's int id, its arguments, and the state written by its
                    // SavedStateRegistryController.
                    for (entry in backQueue as Iterable<NavBackStackEntry>) {
                        val id = (entry.destination as NavDestination).impl.id
                        val entryImpl = entry.impl
                        var arguments = entryImpl.`getArguments$navigation_common_release`()
                        // performSave fills this fresh bundle with the entry's registered saved
                        // state. The entry's handler must be a SavedStateRegistryController or the
                        // cast throws.
                        val savedState = bundleOf()
                        (entryImpl.handler as SavedStateRegistryController).performSave(savedState)
                        val entryState = bundleOf()
                        Handshake.Companion.putString_impl("nav-entry-state:id", entry.id, entryState)
                        entryState.putInt("nav-entry-state:destination-id", id)
                        // Missing arguments are stored as an empty bundle, so every entry bundle
                        // has the args key.
                        if (arguments == null) {
                            arguments = bundleOf()
                        }
                        Handshake.Companion.putSavedState_impl(entryState, "nav-entry-state:args", arguments)
                        Handshake.Companion.putSavedState_impl(entryState, "nav-entry-state:saved-state", savedState)
                        backStack.add(entryState)
                    }
                    // The list is stored once, after the loop, under the backStack key. An empty
                    // back queue writes nothing at all, not an empty list.
                    navState.putParcelableArrayList("android-support-nav:controller:backStack", backStack)
                }
                val backStackMap = impl.backStackMap
                if (!backStackMap.isEmpty()) {
                    if (navState == null) {
                        navState = bundleOf()
                    }
                    // backStackMap is flattened into two parallel lists of the same length:
                    // destination ids in destIds and back-stack ids in backStackIds. They are
                    // matched by position, in map iteration order.
                    val destIds = IntArray(backStackMap.size)
                    val backStackIds = ArrayList<String>()
                    var index = 0
                    for (entry in backStackMap.entries) {
                        val destId = (entry.key as Number).toInt()
                        var value = entry.value as String?
                        val next = index + 1
                        destIds[index] = destId
                        // A null id is written as an empty string so both lists keep the same
                        // length. For entries 5 to "a" and 7 to null, destIds becomes [5, 7] and
                        // backStackIds becomes ["a", ""].
                        if (value == null) {
                            value = ""
                        }
                        backStackIds.add(value)
                        index = next
                    }
                    navState.putIntArray("android-support-nav:controller:backStackDestIds", destIds)
                    Handshake.Companion.putStringList_impl("android-support-nav:controller:backStackIds", navState, backStackIds)
                }
                // Each saved back stack is stored under its own key, made by appending the stack's
                // key to the backStackStates prefix. The list of keys is written after the loop so
                // a reader can find every stack.
                val backStackStates = impl.backStackStates
                if (!backStackStates.isEmpty()) {
                    if (navState == null) {
                        navState = bundleOf()
                    }
                    val stateKeys = ArrayList<String>()
                    for (entry in backStackStates.entries) {
                        val key = entry.key as String
                        val value = entry.value as ArrayDeque<*>
                        stateKeys.add(key)
                        val states = ArrayList<Bundle>()
                        for (state in value as Iterable<NavBackStackEntryState>) {
                            val stateImpl = state.impl
                            val stateBundle = bundleOf()
                            // Each saved entry uses the same four keys as the back-queue bundles
                            // above. The id is read from loadedFrom, the destination id from
                            // exifOrientation, the arguments from bitmap and the saved state from
                            // source.
                            Handshake.Companion.putString_impl("nav-entry-state:id", stateImpl.loadedFrom as String, stateBundle)
                            stateBundle.putInt("nav-entry-state:destination-id", stateImpl.exifOrientation)
                            // A null bitmap becomes an empty bundle. source gets no such fallback
                            // and must be a non-null Bundle, or its cast below throws.
                            var args = stateImpl.bitmap as Bundle?
                            if (args == null) {
                                args = bundleOf()
                            }
                            Handshake.Companion.putSavedState_impl(stateBundle, "nav-entry-state:args", args)
                            Handshake.Companion.putSavedState_impl(stateBundle, "nav-entry-state:saved-state", stateImpl.source as Bundle)
                            states.add(stateBundle)
                        }
                        // For a stack key of home, this list is stored under
                        // android-support-nav:controller:backStackStates:home.
                        navState.putParcelableArrayList("android-support-nav:controller:backStackStates:" + key, states)
                    }
                    Handshake.Companion.putStringList_impl("android-support-nav:controller:backStackStates", navState, stateKeys)
                }
                // The deep-link flag is written only when true, so a missing key reads as false.
                val deepLinkHandled = controller.deepLinkHandled
                if (deepLinkHandled) {
                    if (navState == null) {
                        navState = bundleOf()
                    }
                    navState.putBoolean("android-support-nav:controller:deepLinkHandled", deepLinkHandled)
                }
                // Returns this Bundle, or null when no section above had anything to save.
                navState
            }
            3 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                // This branch calls no resolve itself. BusinessAnalyticsServiceImpl gets
                // Dispatchers.IO, a lambda made from this scope and the number 1, and an
                // ImageLoaderBuilderLambda2 built with 12.
                val contextProvider = `Scope$$ExternalSyntheticLambda0`(scope, 1)
                val analyticsProvider = ImageLoaderBuilderLambda2(12)
                BusinessAnalyticsServiceImpl(scheduler, contextProvider, analyticsProvider)
            }
            4 -> {
                val scope = o1 as Scope
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                // BoundsRule is built in several shapes across the branches: the service with 21
                // here, the service with 8 in branches 17 and 28, the scheduler with the service
                // in branch 11, and a parameter Bundle with the service in branch 25.
                BoundsRule(service, 21)
            }
            5 -> {
                val scope = o1 as Scope
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                RealInterceptorChain(service)
            }
            6 -> {
                val scope = o1 as Scope
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                // Uses the same two dependencies as branch 22, which also resolves a
                // NetworkManager.
                val analyticsService = scope.resolveWithOptionalLogging(BusinessAnalyticsService::class, null, null) as BusinessAnalyticsService
                UiApplier(service, analyticsService)
            }
            7 -> {
                val scope = o1 as Scope
                scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                Path.Companion(1)
            }
            8 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                // Only the scheduler and the service come from this branch; 12 is a fixed
                // argument.
                ResolutionContext(scheduler, service, 12)
            }
            9 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                Request.Builder(scheduler, service)
            }
            10 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                LeanbackBorrowedTitlesControllerImpl(scheduler, service, 28)
            }
            11 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                BoundsRule(scheduler, service)
            }
            12 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                // Only the scheduler and the service come from this branch. The third argument is
                // passed as null and the fourth as the fixed number 4.
                FavoritesRepository(scheduler, service, null, 4)
            }
            13 -> {
                val scope = o1 as Scope
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                AudiobookDataManagerImpl(service)
            }
            14 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                TooltipPopup(scheduler, service, 4)
            }
            15 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                SearchResultsControllerImpl(scheduler, service)
            }
            16 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                UiApplier(scheduler, service)
            }
            17 -> {
                val scope = o1 as Scope
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                BoundsRule(service, 8)
            }
            18 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                CuratedSearchControllerImpl(scheduler, service)
            }
            19 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                // The repository is always created for Audience.ALL; no audience is read from the
                // scope or from parameters.
                val audience = Audience.ALL
                CuratedSearchRepository(audience, service, scheduler)
            }
            20 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                // The lookup is for the WebService binding, but the result is cast to
                // ChatAssistantWebService. So the object bound as WebService must also be a
                // ChatAssistantWebService, or this branch throws ClassCastException.
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as ChatAssistantWebService
                ChatAssistantMessageRepository(scheduler, service)
            }
            21 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                // A ChatAssistantMessageRepository binding must exist in the graph; branch 20's
                // definition builds that type and can supply it.
                val repository = scope.resolveWithOptionalLogging(ChatAssistantMessageRepository::class, null, null) as ChatAssistantMessageRepository
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                ChatAssistantController(scheduler, repository, service)
            }
            22 -> {
                val scope = o1 as Scope
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                val analyticsService = scope.resolveWithOptionalLogging(BusinessAnalyticsService::class, null, null) as BusinessAnalyticsService
                // Resolves three bindings in order: WebService, BusinessAnalyticsService and
                // NetworkManager. If any lookup fails, ComposeTvFrameworkImpl is never built.
                val networkManager = scope.resolveWithOptionalLogging(NetworkManager::class, null, null) as NetworkManager
                ComposeTvFrameworkImpl(service, analyticsService, networkManager)
            }
            23 -> {
                val scope = o1 as Scope
                val context = scope.resolveWithOptionalLogging(Context::class, null, null) as Context
                // The helper is kept in DownloadSqlOpenHelper.instance. The first call creates it
                // from the resolved Context with the name DownloadDatabaseV2 and version 1, and
                // later calls return that same object whatever scope they come from.
                if (DownloadSqlOpenHelper.instance == null) {
                    DownloadSqlOpenHelper.instance = DownloadSqlOpenHelper(context, "DownloadDatabaseV2", null, 1)
                }
                // The shared helper is returned as DownloadsDataStore, the type that branch 24
                // resolves.
                DownloadSqlOpenHelper.instance as DownloadsDataStore
            }
            24 -> {
                val scope = o1 as Scope
                // All three lookups must succeed before DownloadDelegateImpl is built; the
                // DownloadsDataStore can be branch 23's shared helper.
                val downloadsDataStore = scope.resolveWithOptionalLogging(DownloadsDataStore::class, null, null) as DownloadsDataStore
                val networkManager = scope.resolveWithOptionalLogging(NetworkManager::class, null, null) as NetworkManager
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                DownloadDelegateImpl(downloadsDataStore, networkManager, service)
            }
            25 -> {
                val scope = o1 as Scope
                // The Bundle comes from the caller's parameters, not from the scope, so whoever
                // requests this object must pass one.
                val params = o2 as ParametersHolder
                val bundle = params.elementAt(Bundle::class) as Bundle
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                BoundsRule(bundle, service)
            }
            26 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                // Builds the same thing as branch 15: a new SearchResultsControllerImpl from the
                // IO dispatcher and the resolved service.
                SearchResultsControllerImpl(scheduler, service)
            }
            27 -> {
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                // Builds the same thing as branch 16: a UiApplier from the IO dispatcher and the
                // resolved service.
                UiApplier(scheduler, service)
            }
            28 -> {
                val scope = o1 as Scope
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                // Builds the same thing as branch 17: a BoundsRule from the resolved service and
                // 8.
                BoundsRule(service, 8)
            }
            else -> {
                // Any classId without its own branch, such as 29 or -1, builds a
                // CuratedSearchControllerImpl exactly as branch 18 does.
                val scope = o1 as Scope
                val scheduler = Dispatchers.IO
                val service = scope.resolveWithOptionalLogging(WebService::class, null, null) as WebService
                CuratedSearchControllerImpl(scheduler, service)
            }
        }
    }
}
