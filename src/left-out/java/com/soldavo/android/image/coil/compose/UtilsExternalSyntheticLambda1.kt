/*
 * Holds one Function1 whose integer id, fixed at construction, picks the body that runs: semantics
 * setters for Compose nodes, builders that turn carousel and list items into JSON-style id text, a
 * key function for the home carousels, Koin module definitions, and view factories that take a
 * Context. Each body casts its argument to the type it expects, so pairing an id with another
 * argument type throws ClassCastException. Case 11 builds a case-12 instance as the entry
 * formatter for joinToString, and the other lambda class builds a case-18 instance to key the home
 * carousel list. The module cases only add definitions to the Module they are given, and Koin runs
 * the providers later, when a type is resolved. The id is the only state, so one instance gives
 * the same kind of result on every call.
 */
package com.soldavo.android.image.coil.compose

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import coil.network.HttpException
import com.soldavo.android.R
import com.soldavo.android.analytics.CarouselItem
import com.soldavo.android.audio.AudiobookDataManager
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.HomeLendingMessage
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.RefreshableChatAttributes
import com.soldavo.android.controller.AdvancedSearchController
import com.soldavo.android.controller.BookReaderController
import com.soldavo.android.controller.CategoriesSearchResultsController
import com.soldavo.android.controller.CuratedSearchController
import com.soldavo.android.controller.HistoryController
import com.soldavo.android.controller.SearchController
import com.soldavo.android.controller.SearchResultsController
import com.soldavo.android.controller.SettingsController
import com.soldavo.android.controller.TitleRequestsTabController
import com.soldavo.android.controller.leanback.LeanbackBorrowedTitlesController
import com.soldavo.android.controller.leanback.LeanbackFavoriteTitlesController
import com.soldavo.android.controller.leanback.LeanbackTitleDetailsController
import com.soldavo.android.download.DownloadDelegate
import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManagerImpl
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertiesKt
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.compose.tv.common.components.carousel.CarouselModel
import com.soldavo.android.controller.tabs.BorrowedTabController
import com.soldavo.android.controller.tabs.HoldsTabController
import com.soldavo.android.controller.titledetails.LoadTitleController
import com.soldavo.android.di.SearchModuleExternalSyntheticLambda1
import com.soldavo.android.feature.termsofuse.PlayerTermsViewModel
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.feature.termsofuse.TermsOfUseViewModel
import com.soldavo.android.repository.CuratedSearchRepository
import com.soldavo.android.repository.FavoritesRepository
import com.soldavo.android.webservices.ServerResponse
import kotlin.Pair
import kotlin.Unit
import kotlin.collections.CollectionsKt
import kotlin.collections.MapsKt__MapsKt
import kotlin.coroutines.`CombinedContext$$ExternalSyntheticLambda1`
import kotlin.jvm.functions.Function1
import okio.Path
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.registry.ScopeRegistry

/** Several lambda bodies sharing one class; [`$r8$classId`] picks the body that runs. */
class `UtilsKt$$ExternalSyntheticLambda1`(
    @JvmField val `$r8$classId`: Int,
) : Function1<Any?, Any?> {

    /**
     * The qualifier and Unit are read on every call. Only the module cases use the qualifier.
     */
    override fun invoke(value: Any?): Any? {
        // Every module case binds its definitions to this one qualifier, so they resolve from the
        // root scope rather than from a named scope.
        val rootScopeQualifier: StringQualifier = ScopeRegistry.rootScopeQualifier
        val unit = Unit.INSTANCE
        return when (`$r8$classId`) {
            // This sets an empty content description rather than leaving it unset, and assigns a
            // role to the node.
            0 -> {
                // Anything but a SemanticsConfiguration throws here, null included, because the
                // cast is not nullable.
                val configuration = value as SemanticsConfiguration
                SemanticsPropertiesKt.setContentDescription(configuration, "")
                // The setter takes the role as its underlying Int, so the number passed must stay
                // a valid Role value.
                SemanticsPropertiesKt.setRole_kuIjeqM(configuration, 5)
                unit
            }
            // This returns the painter state unchanged. The cast only checks the type, and null
            // passes.
            1 -> value as AsyncImagePainter.State?
            2 -> (value as Publisher).carouselItemId
            3 -> {
                // Unlike cases 2, 5, 9 and 13, which read carouselItemId, this case returns the
                // item's value field as it is.
                val item = value as CarouselItem
                item.value
            }
            // An id of 42 gives {"type":"artists","id":"42"}. The id is inserted as is.
            4 -> {
                // The id goes through StringBuilder.append, so a null id is written as the text
                // null between the quotes.
                val summary = value as ArtistSummary
                val builder = StringBuilder("{\"type\":\"artists\",\"id\":\"")
                // append returns the same builder, so the whole chain writes into one buffer and
                // toString gives the result.
                builder.append(summary.id).append("\"}").toString()
            }
            // The summary supplies this id itself, and nothing is added or changed here.
            5 -> (value as GenreSummary).carouselItemId
            6 -> {
                val publisher = value as Publisher
                // The publisher text adds a name key after the id. An id of 3 with the name Tales
                // gives {"type":"publisher","id":"3","name":"Tales"}.
                StringBuilder("{\"type\":\"publisher\",\"id\":\"")
                        .append(publisher.id).append("\",\"name\":\"").append(publisher.name).append("\"}").toString()
            }
            // Status is the last field, so the closing quote and brace follow it directly.
            7 -> {
                // The key is kindname, in lower case. Case 11 uses kind for the same field, so
                // these texts are not matched key for key.
                val item = value as HistoryTitleListItem
                val id = item.id
                val kindName = item.kindName
                val status = item.status
                // With id 9, a kindName of EBOOK and a status that prints as BORROWED, the result
                // is {"type":"title","id":"9","kindname":"EBOOK","status":"BORROWED"}.
                StringBuilder("{\"type\":\"title\",\"id\":\"")
                        .append(id).append("\",\"kindname\":\"").append(kindName).append("\",\"status\":\"")
                        .append(status).append("\"}").toString()
            }
            // An id of 7 with the label Jazz gives {"type":"genre","id":"7","name":"Jazz"}.
            8 -> {
                // This is the v4 Genre type, not GenreSummary, which cases 5 and 9 read through
                // carouselItemId.
                val genre = value as Genre
                val id = genre.id
                // The label field, not a field called name, fills the name key in the output.
                val label = genre.label
                "{\"type\":\"genre\",\"id\":\"$id\",\"name\":\"$label\"}"
            }
            9 -> (value as GenreSummary).carouselItemId
            // Cases 10 and 15 have the same body. So do cases 5 and 9.
            10 -> {
                // seriesId fills the id key. The series text has no name or status field.
                val item = value as SeriesListItem
                val seriesId = item.seriesId
                val kindName = item.kindName
                "{\"type\":\"series\",\"id\":\"$seriesId\",\"kindname\":\"$kindName\"}"
            }
            // mutableMapOf keeps insertion order, so the output runs type, id, kind, licenseType,
            // status, then holdPosition when present. Every value is rendered through case 12.
            11 -> {
                // The text for a chat title is built from a map rather than a string template, so
                // adding a field only means adding another pair.
                val title = value as ChatMessage.ResponseTitle
                val licenseType = title.licenseType
                // Status and hold position come from the refreshable attributes, not from the
                // title itself, so they show whatever values that object holds at the time of the
                // call.
                val refreshableAttributes: RefreshableChatAttributes = title.refreshableAttributes
                // With id 11, kind AUDIOBOOK and hold position 2, the result begins
                // {"type":"title","id":"11","kind":"AUDIOBOOK" and ends ,"holdPosition":"2"}, with
                // licenseType and status in between.
                val map = MapsKt__MapsKt.mutableMapOf(
                    Pair("type", "title"),
                    Pair("id", title.id),
                    Pair("kind", title.kindName),
                    Pair("licenseType", licenseType),
                    Pair("status", refreshableAttributes.status),
                )
                // Pay-per-use titles have no hold queue.
                if (licenseType != LicenseType.PPU) {
                    // The hold position is put in last, so it always follows status. A null hold
                    // position still adds the key.
                    map.put("holdPosition", refreshableAttributes.holdPosition)
                }
                // Entries are joined with commas inside one pair of braces, with no spaces. A new
                // case-12 formatter is built on every call.
                CollectionsKt.`joinToString$default`(
                    map.entries, ",", "{", "}",
                    `UtilsKt$$ExternalSyntheticLambda1`(12), 24
                )
            }
            // The key must be a String or the cast throws. Every value is quoted, numbers
            // included. A null value prints as "null" inside the quotes, so id 5 gives "id":"5".
            12 -> {
                val entry = value as Map.Entry<*, *>
                "\"" + (entry.key as String) + "\":\"" + entry.value + "\""
            }
            13 -> (value as ArtistSummary).carouselItemId
            // Position is quoted as text like the other fields, for example "position":"3".
            14 -> {
                // A hold item gives its id through titleId, and it is the only case that adds a
                // position field.
                val item = value as HoldListItem
                // With titleId 4, kindName EBOOK, a status that prints as HELD and position 3, the
                // result ends "status":"HELD","position":"3"}.
                StringBuilder("{\"type\":\"title\",\"id\":\"")
                        .append(item.titleId).append("\",\"kindname\":\"").append(item.kindName)
                        .append("\",\"status\":\"").append(item.status).append("\",\"position\":\"")
                        .append(item.position).append("\"}").toString()
            }
            // This body matches case 10 line for line but stands alone, so a change to one id does
            // not reach the other.
            15 -> {
                val item = value as SeriesListItem
                val seriesId = item.seriesId
                val kindName = item.kindName
                "{\"type\":\"series\",\"id\":\"$seriesId\",\"kindname\":\"$kindName\"}"
            }
            // The title id is rendered as plain text with no JSON wrapper.
            16 -> (value as TitleListItem).id.toString()
            17 -> {
                // A cast that is not nullable, so a null configuration throws before the heading
                // is set.
                val configuration = value as SemanticsConfiguration
                // This marks the node as a heading. No other property is touched.
                configuration.set(SemanticsProperties.Heading, unit)
                unit
            }
            // Lazy list keys must be unique. Popular carousels carry their kindId in the name, so
            // popular carousels of different kinds stay distinct, and every other model maps to a
            // fixed name. A null or unlisted model throws.
            18 -> {
                // Only the entry's key is read. The value, which holds the carousel's content, has
                // no effect on the name.
                val entry = value as Map.Entry<*, *>
                // The cast is nullable, so a null key gets this far and is then rejected by the
                // last branch.
                val key = entry.key as CarouselModel?
                val name: String
                // Popular is matched by type because it carries a kindId. The other models are
                // compared by equality with their single instances.
                if (key is CarouselModel.Popular) {
                    // A kindId of 4 gives popular_4, and a kindId of 7 gives popular_7, so the two
                    // keys differ.
                    name = "popular_${key.kindId}"
                } else if (key == CarouselModel.Featured.INSTANCE) {
                    name = "featured"
                } else if (key == CarouselModel.Recommended.INSTANCE) {
                    name = "recommended"
                } else if (key == CarouselModel.RecentlyBorrowed.INSTANCE) {
                    name = "recently_borrowed"
                } else {
                    if (key != CarouselModel.Trending.INSTANCE) {
                        throw HttpException()
                    }
                    name = "trending"
                }
                name
            }
            // Every definition here is a Factory, so each lookup creates a new instance. All are
            // bound at the root scope qualifier.
            19 -> {
                // Each definition is stored under its own class key, so the order of registration
                // does not decide which provider a lookup gets.
                val module = value as Module
                // Each provider gets its own id, 4 to 12 in this case. The definition only stores
                // it, and Koin calls it when the type is resolved.
                val borrowedTabProvider = SearchModuleExternalSyntheticLambda1(4)
                val kind = Kind.Factory
                val borrowedTabDefinition = BeanDefinition(
                    rootScopeQualifier,
                    BorrowedTabController::class, borrowedTabProvider, kind
                )
                // A FactoryInstanceFactory keeps no instance and calls the provider again on every
                // get.
                module.indexPrimaryType(FactoryInstanceFactory(borrowedTabDefinition))
                val holdsTabProvider = SearchModuleExternalSyntheticLambda1(5)
                val holdsTabDefinition = BeanDefinition(
                    rootScopeQualifier,
                    HoldsTabController::class, holdsTabProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(holdsTabDefinition))
                val historyProvider = SearchModuleExternalSyntheticLambda1(6)
                val historyDefinition = BeanDefinition(
                    rootScopeQualifier,
                    HistoryController::class, historyProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(historyDefinition))
                val pathProvider = SearchModuleExternalSyntheticLambda1(7)
                val pathDefinition = BeanDefinition(
                    rootScopeQualifier,
                    Path.Companion::class, pathProvider, kind
                )
                // The key here is Path.Companion::class, so a lookup gets this definition only by
                // asking for that exact class.
                module.indexPrimaryType(FactoryInstanceFactory(pathDefinition))
                val settingsProvider = SearchModuleExternalSyntheticLambda1(8)
                val settingsDefinition = BeanDefinition(
                    rootScopeQualifier,
                    SettingsController::class, settingsProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(settingsDefinition))
                val titleRequestsProvider = SearchModuleExternalSyntheticLambda1(9)
                val titleRequestsDefinition = BeanDefinition(
                    rootScopeQualifier,
                    TitleRequestsTabController::class, titleRequestsProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(titleRequestsDefinition))
                val leanbackBorrowedProvider = SearchModuleExternalSyntheticLambda1(10)
                val leanbackBorrowedDefinition = BeanDefinition(
                    rootScopeQualifier,
                    LeanbackBorrowedTitlesController::class, leanbackBorrowedProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(leanbackBorrowedDefinition))
                val leanbackFavoritesProvider = SearchModuleExternalSyntheticLambda1(11)
                val leanbackFavoritesDefinition = BeanDefinition(
                    rootScopeQualifier,
                    LeanbackFavoriteTitlesController::class, leanbackFavoritesProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(leanbackFavoritesDefinition))
                val favoritesRepositoryProvider = SearchModuleExternalSyntheticLambda1(12)
                val favoritesRepositoryDefinition = BeanDefinition(
                    rootScopeQualifier,
                    FavoritesRepository::class, favoritesRepositoryProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(favoritesRepositoryDefinition))
                unit
            }
            // Cases 20 and 22 register the same search controller types, each with its own
            // providers.
            20 -> {
                // Providers in this case use ids 13 to 19 of the same provider class, and each id
                // is used once.
                val module = value as Module
                val audiobookProvider = SearchModuleExternalSyntheticLambda1(13)
                val kind = Kind.Factory
                val audiobookDefinition = BeanDefinition(
                    rootScopeQualifier,
                    AudiobookDataManager::class, audiobookProvider, kind
                )
                // AudiobookDataManager and CuratedSearchRepository are registered here but not in
                // case 22, which otherwise binds the same controllers.
                module.indexPrimaryType(FactoryInstanceFactory(audiobookDefinition))
                val searchProvider = SearchModuleExternalSyntheticLambda1(14)
                val searchDefinition = BeanDefinition(
                    rootScopeQualifier,
                    SearchController::class, searchProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(searchDefinition))
                val searchResultsProvider = SearchModuleExternalSyntheticLambda1(15)
                val searchResultsDefinition = BeanDefinition(
                    rootScopeQualifier,
                    SearchResultsController::class, searchResultsProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(searchResultsDefinition))
                val categoriesResultsProvider = SearchModuleExternalSyntheticLambda1(16)
                val categoriesResultsDefinition = BeanDefinition(
                    rootScopeQualifier,
                    CategoriesSearchResultsController::class, categoriesResultsProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(categoriesResultsDefinition))
                val advancedSearchProvider = SearchModuleExternalSyntheticLambda1(17)
                val advancedSearchDefinition = BeanDefinition(
                    rootScopeQualifier,
                    AdvancedSearchController::class, advancedSearchProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(advancedSearchDefinition))
                val curatedSearchProvider = SearchModuleExternalSyntheticLambda1(18)
                val curatedSearchDefinition = BeanDefinition(
                    rootScopeQualifier,
                    CuratedSearchController::class, curatedSearchProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(curatedSearchDefinition))
                val curatedRepositoryProvider = SearchModuleExternalSyntheticLambda1(19)
                val curatedRepositoryDefinition = BeanDefinition(
                    rootScopeQualifier,
                    CuratedSearchRepository::class, curatedRepositoryProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(curatedRepositoryDefinition))
                unit
            }
            21 -> {
                val module = value as Module
                val downloadsStoreProvider = SearchModuleExternalSyntheticLambda1(23)
                // DownloadsDataStore is the only Singleton in this case, so every lookup in one
                // container shares its instance, while DownloadDelegate below is built again each
                // time.
                val kind = Kind.Singleton
                val downloadsStoreDefinition = BeanDefinition(
                    rootScopeQualifier,
                    DownloadsDataStore::class, downloadsStoreProvider, kind
                )
                // A Singleton keeps one instance per container. It is queued in eagerInstances
                // only when the module is created at start. Otherwise it is built on first
                // request.
                val factory = SingleInstanceFactory(downloadsStoreDefinition)
                // The factory is indexed first and only then may be queued for eager creation, so
                // it is always resolvable whether or not it is queued.
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.eagerInstances.add(factory)
                }
                val downloadDelegateProvider = SearchModuleExternalSyntheticLambda1(24)
                // A second Kind value is read because the one above is Singleton and the delegate
                // must be a Factory.
                val factoryKind = Kind.Factory
                val downloadDelegateDefinition = BeanDefinition(
                    rootScopeQualifier,
                    DownloadDelegate::class, downloadDelegateProvider, factoryKind
                )
                module.indexPrimaryType(FactoryInstanceFactory(downloadDelegateDefinition))
                unit
            }
            22 -> {
                val module = value as Module
                // The search provider here uses id 0, while the other providers run from 26 to 29.
                // None of them are the providers used in case 20.
                val searchProvider = SearchModuleExternalSyntheticLambda1(0)
                val kind = Kind.Factory
                val searchDefinition = BeanDefinition(
                    rootScopeQualifier,
                    SearchController::class, searchProvider, kind
                )
                // Both this case and case 20 register SearchController at the root qualifier, so
                // which provider a lookup gets depends on which modules are loaded and in what
                // order.
                module.indexPrimaryType(FactoryInstanceFactory(searchDefinition))
                val searchResultsProvider = SearchModuleExternalSyntheticLambda1(26)
                val searchResultsDefinition = BeanDefinition(
                    rootScopeQualifier,
                    SearchResultsController::class, searchResultsProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(searchResultsDefinition))
                val categoriesResultsProvider = SearchModuleExternalSyntheticLambda1(27)
                val categoriesResultsDefinition = BeanDefinition(
                    rootScopeQualifier,
                    CategoriesSearchResultsController::class, categoriesResultsProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(categoriesResultsDefinition))
                val advancedSearchProvider = SearchModuleExternalSyntheticLambda1(28)
                val advancedSearchDefinition = BeanDefinition(
                    rootScopeQualifier,
                    AdvancedSearchController::class, advancedSearchProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(advancedSearchDefinition))
                val curatedSearchProvider = SearchModuleExternalSyntheticLambda1(29)
                val curatedSearchDefinition = BeanDefinition(
                    rootScopeQualifier,
                    CuratedSearchController::class, curatedSearchProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(curatedSearchDefinition))
                unit
            }
            // All four title-detail and reader types are Factory definitions, so each is built
            // fresh on every lookup.
            23 -> {
                val module = value as Module
                // These providers come from a different lambda class than the search and download
                // cases, with ids 1 to 4 in order.
                val loadTitleProvider = `CombinedContext$$ExternalSyntheticLambda1`(1)
                val kind = Kind.Factory
                val loadTitleDefinition = BeanDefinition(
                    rootScopeQualifier,
                    LoadTitleController::class, loadTitleProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(loadTitleDefinition))
                val leanbackDetailsProvider = `CombinedContext$$ExternalSyntheticLambda1`(2)
                val leanbackDetailsDefinition = BeanDefinition(
                    rootScopeQualifier,
                    LeanbackTitleDetailsController::class, leanbackDetailsProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(leanbackDetailsDefinition))
                val bookReaderProvider = `CombinedContext$$ExternalSyntheticLambda1`(3)
                val bookReaderDefinition = BeanDefinition(
                    rootScopeQualifier,
                    BookReaderController::class, bookReaderProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(bookReaderDefinition))
                val ebookDataProvider = `CombinedContext$$ExternalSyntheticLambda1`(4)
                val ebookDataDefinition = BeanDefinition(
                    rootScopeQualifier,
                    EbookDataManagerImpl::class, ebookDataProvider, kind
                )
                module.indexPrimaryType(FactoryInstanceFactory(ebookDataDefinition))
                unit
            }
            24 -> {
                val module = value as Module
                // The terms providers use ids 5 to 7 of the same class that case 23 uses.
                val termsRepositoryProvider = `CombinedContext$$ExternalSyntheticLambda1`(5)
                val kind = Kind.Singleton
                val termsRepositoryDefinition = BeanDefinition(
                    rootScopeQualifier,
                    TermsOfUseRepository::class, termsRepositoryProvider, kind
                )
                // The repository is a Singleton queued for eager creation under the same rule. The
                // two view models stay Factory, so each gets a new instance.
                val factory = SingleInstanceFactory(termsRepositoryDefinition)
                // As in case 21, the singleton is indexed before the created-at-start check, so a
                // lookup finds it even when it is not created early.
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.eagerInstances.add(factory)
                }
                val termsViewModelProvider = `CombinedContext$$ExternalSyntheticLambda1`(6)
                // A second Kind value is read because the repository above is Singleton and both
                // view models must be Factory.
                val factoryKind = Kind.Factory
                val termsViewModelDefinition = BeanDefinition(
                    rootScopeQualifier,
                    TermsOfUseViewModel::class, termsViewModelProvider, factoryKind
                )
                // A new view model is built on each lookup, so two screens never share one through
                // this definition.
                module.indexPrimaryType(FactoryInstanceFactory(termsViewModelDefinition))
                val playerTermsProvider = `CombinedContext$$ExternalSyntheticLambda1`(7)
                val playerTermsDefinition = BeanDefinition(
                    rootScopeQualifier,
                    PlayerTermsViewModel::class, playerTermsProvider, factoryKind
                )
                module.indexPrimaryType(FactoryInstanceFactory(playerTermsDefinition))
                unit
            }
            // Any response, null included, maps to an empty string. The cast still rejects other
            // types.
            25 -> {
                // The value is cast only to check its type. Nothing is read from it.
                value as ServerResponse?
                ""
            }
            // The message must not be null, since the cast rejects null. The result is always
            // Unit.
            26 -> {
                value as HomeLendingMessage
                unit
            }
            // Cases 27 and the default branch differ only in their text appearance style.
            27 -> {
                // A new TextView is built on every call, and nothing is cached between calls.
                val context = value as Context
                val view = TextView(context)
                // setTextAppearance with a single style argument needs API level 23 or above.
                view.setTextAppearance(R.style.HeadingLarge)
                // Alignment and gravity are raw ints and must stay the same as in the default
                // branch, so that both views line up alike.
                view.textAlignment = 4
                view.gravity = 1
                // No layout params are set here, so the parent that adds the view decides its
                // size.
                view
            }
            // The inflater is given a throwaway FrameLayout with attachToRoot false, so the root's
            // layout params are read for that parent type but the view is never added to it.
            28 -> {
                val context = value as Context
                // LayoutInflater.from gets the inflater from this context, so the inflated view is
                // built with this context and its theme.
                LayoutInflater.from(context)
                    .inflate(R.layout.my_hoopla_lending_message, FrameLayout(context), false)
            }
            else -> {
                // Every id not matched above runs this branch, including any id beyond 28.
                val context = value as Context
                val view = TextView(context)
                // LabelMedium is the only thing that sets this view apart from the one built in
                // case 27.
                view.setTextAppearance(R.style.LabelMedium)
                view.textAlignment = 4
                view.gravity = 1
                view
            }
        }
    }
}
