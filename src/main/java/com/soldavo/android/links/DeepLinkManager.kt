/*
 * Routes an incoming link to a fragment for the HomeActivity callback. checkForDeepLink works on
 * an IO coroutine and reads the intent data, or the link saved in preferences when there is none.
 * Links on the two app-link hosts are exchanged for their in-app link through
 * customDeeplinkLookUpService. internalHandleDeepLink runs on the main dispatcher and maps the URI
 * with resolveFragment, which branches on the first path segment and calls the kind, subject,
 * browse and comic helpers that reach the web service on IO. The saved link and intent data are
 * cleared only after callback.onDeepLinkTarget reports success, and exceptions at every stage are
 * caught so a failing link produces no screen.
 */
package com.soldavo.android.links

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.Subject
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.BrandedMyHooplaFragment
import com.soldavo.android.ui.fragment.BrowseImprintFragment
import com.soldavo.android.ui.fragment.BrowseMoreRecommendedTitlesFragment
import com.soldavo.android.ui.fragment.CuratedSearchFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.HelpFragment
import com.soldavo.android.ui.fragment.SettingsFragment
import java.util.Locale
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.v4.AppSetting
import com.soldavo.android.bean.v4.CuratedSearchType
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.soldavo.android.service.branchio.BranchIOService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * webService must be a WebServiceImpl, because findBrowseKind, fetchKindId and fetchSubject cast
 * it. With any other implementation, those lookups fail into their null or -1 result.
 */
class DeepLinkManager(
    val callback: HomeActivity,
    val webService: WebService
) {

    init {
        FrameworkServiceFactory.getInstance()
    }

    val customDeeplinkLookUpService = BranchIOService()
    /**
     * Its level property is cast to SharedPreferences, both to read the pending link and to clear
     * it.
     */
    val dao = AppLinkPrefsDao(0)

    /**
     * Returns at once. The work runs in a new IO scope that is not stored, and the fragment is
     * delivered later on the main dispatcher.
     */
    fun checkForDeepLink(intent: Intent?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Intent data wins, and the saved link is read only when the intent or its data is
                // null.
                val uri = if (intent?.data == null) {
                    val link = (dao.level as SharedPreferences).getString("app_link.KEY_APP_LINK", "")
                    Uri.parse(link)
                } else {
                    intent.data
                }

                if (uri == null) {
                    throw Exception()
                }

                // Links on the app link hosts have to be resolved to a deep link first
                var isDeepLink = false
                // A throw while testing leaves isDeepLink false, so the link is routed as it
                // stands.
                try {
                    uri.toString().apply {
                        // This is a case-insensitive comparison against the host part of the link only.
                        if (uri.host.equals("brand.app.example", ignoreCase = true) || uri.host.equals("brand.test-app.example", ignoreCase = true)) {
                            isDeepLink = true
                        }
                    }
                } catch (throwable: Throwable) {
                    // ignore
                }
                if (!isDeepLink) {
                    withContext(Dispatchers.Main) {
                        internalHandleDeepLink(uri, intent)
                    }
                    return@launch
                }

                // Network lookup on the IO dispatcher. If it throws, the outer catch drops the
                // link and leaves the saved link untouched.
                val fetchedLink = customDeeplinkLookUpService.fetchDeepLinkFromCustomLink(uri.toString())

                withContext(Dispatchers.Main) {
                    internalHandleDeepLink(Uri.parse(fetchedLink), intent)
                }
            } catch (throwable: Throwable) {
            }
        }
    }

    /**
     * Called only inside withContext(Dispatchers.Main) from checkForDeepLink, since the fragment
     * is handed to the activity.
     */
    private suspend fun internalHandleDeepLink(uri: Uri, intent: Intent?) {
        val fragmentToDisplay: BaseFragment? = try {
            // Any throw while resolving becomes null, and then nothing is cleared; for example,
            // indexing a path segment the link lacks.
            uri.resolveFragment()
        } catch (throwable: Throwable) {
            null
        }

        // The intent data and the stored link are cleared only after a fragment was resolved and
        // added. An unresolved or unadded link stays stored and is tried again on the next call
        // that has no intent data.
        if (fragmentToDisplay != null) {
            try {
                if (!callback.onDeepLinkTarget(fragmentToDisplay)) return

                // Clear the handled link from the intent and from the stored preferences
                intent?.data = null

                (dao.level as SharedPreferences).edit().putString("app_link.KEY_APP_LINK", Uri.EMPTY.toString()).commit()
            } catch (throwable: Throwable) {
                // ignore
            }
        }
    }

    /**
     * Branches on the first segment, lowercased with the default locale; scheme and host play no
     * part. Second segments are compared ignoring case but read without a size check, so /comic
     * alone throws and yields no target. Example: /movie/genre/42 browses genre 42, and /movie/123
     * opens title 123 with the whole link.
     */
    private suspend fun Uri.resolveFragment(): BaseFragment? {
        return when (pathSegments[0].lowercase(Locale.getDefault())) {
            "binge-bundle", "movie", "music", "binge-partner", "television" -> {
                val id = stringToLongSafe(lastPathSegment)
                if (pathSegments[1].equals("genre", true)) {
                    FragmentFactory.newBrowseGenreFragment(id, null)
                } else {
                    FragmentFactory.newTitleDetailsFragment(id, toString())
                }
            }

            "artist" -> FragmentFactory.newArtistDetailFragment(stringToLongSafe(lastPathSegment))

            "audiobook", "ebook" -> {

                when {
                    pathSegments[1].equals("genre", true) -> FragmentFactory.newBrowseGenreFragment(stringToLongSafe(lastPathSegment), null)
                    pathSegments[1].equals("subject", true) -> {
                        // Holds the id of the first enabled kind whose name equals the segment
                        // ignoring case, or -1L if none. It is passed as the first argument to the
                        // subject factory.
                        val kindName = fetchKindId(pathSegments[0])
                        val subjectId = pathSegments.last()

                        // A subject that cannot be fetched ends resolution with no target.
                        val subject = fetchSubject(subjectId) ?: return null
                        FragmentFactory.newBrowseSubjectFragment(kindName, subjectId, subject.label)
                    }
                    else -> FragmentFactory.newTitleDetailsFragment(stringToLongSafe(lastPathSegment), toString())
                }
            }

            "browse" -> getTargetForBrowseKind(this@resolveFragment)


            "collection" -> FragmentFactory.newBrowseCollectionFragment(stringToLongSafe(lastPathSegment))
            "comic" -> when {
                pathSegments[1].equals("genre", true) -> FragmentFactory.newBrowseGenreFragment(stringToLongSafe(lastPathSegment), null)
                pathSegments[1].equals("publisher", true) -> getTargetForComicPublisher(this@resolveFragment)
                else -> {
                    FragmentFactory.newTitleDetailsFragment(stringToLongSafe(lastPathSegment), toString())
                }
            }
            "cs" -> {
                val type = CuratedSearchType.fromKeyWord(pathSegments[1]) ?: throw Exception()
                CuratedSearchFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("EXTRA_CURATED_SEARCH_TYPE", type)
                    }
                }
            }
            "genre" -> {
                // Only an exact Sort constant name is taken. A missing, differently cased or
                // unknown value means Sort.NONE.
                val sort = try {
                    val sortParam = getQueryParameter("sort") ?: ""
                    Sort.valueOf(sortParam)
                } catch (throwable: Throwable) {
                    Sort.NONE
                }
                FragmentFactory.newBrowseGenreFragment(stringToLongSafe(lastPathSegment), sort)
            }
            "help" -> HelpFragment()
            "my" -> when (pathSegments[1].lowercase(Locale.getDefault())) {
                "favorites" -> BrandedMyHooplaFragment().apply {
                    arguments = Bundle().apply {
                        putInt("EXTRA_SELECTED_TAB", 1)
                    }
                }
                "history" -> FragmentFactory.newBorrowingHistoryFragment()
                "holds" -> FragmentFactory.newMyHooplaFragmentHoldsTabSelected()
                "requests" -> FragmentFactory.newMyHooplaFragmentRequestsTabSelected()
                "settings" -> SettingsFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("EXTRA_APP_SETTING", AppSetting.NONE)
                    }
                }
                else -> FragmentFactory.newMyHooplaFragment()
            }
            "privacy" -> FragmentFactory.newDisplayPolicyFragment(PolicyType.PRIVACY_POLICY)
            "publisher" -> FragmentFactory.newBrowsePublisherFragment(stringToLongSafe(lastPathSegment), -1L)
            "series" -> FragmentFactory.newBrowseSeriesFragment(stringToLongSafe(lastPathSegment))
            "terms" -> FragmentFactory.newDisplayPolicyFragment(PolicyType.TERMS_OF_USE)
            "title" -> FragmentFactory.newTitleDetailsFragment(stringToLongSafe(lastPathSegment), toString())

            else -> null
        }
    }

    /**
     * toLongOrNull gives 0 for null, non-numeric or out-of-range text. For example "42" gives 42
     * and "4x" gives 0, so a bad id reaches the factories as 0.
     */
    private suspend fun stringToLongSafe(value: String?): Long {
        return value?.toLongOrNull() ?: 0
    }

    /**
     * Finds the kind named by the second segment on IO, then lets an optional third segment pick
     * the screen. A missing second segment or a failed lookup gives null.
     */
    private suspend fun getTargetForBrowseKind(uri: Uri): BaseFragment? {
        val kind = try {
            val browseKind = uri.pathSegments[1]

            CoroutineScope(Dispatchers.IO).async {
                findBrowseKind(browseKind)
            }.await()

        } catch (t: Throwable) {
            null
        }

        return if (kind == null) {
            return null
        } else {
            try {
                if (uri.pathSegments.size > 2) {
                    // Compares the third segment in lower case. "popular", "featured" and
                    // "recommended" pick dedicated screens, and anything else opens the kind's
                    // home fragment with true.
                    when (uri.pathSegments[2].lowercase(Locale.getDefault())) {
                        "popular" -> FragmentFactory.newBrowseKindMoreTitlesFragment(kind, true, false, LicenseType.NONE, AvailabilityType.ALL_TITLES)
                        "featured" -> FragmentFactory.newBrowseKindMoreTitlesFragment(kind, false, true)
                        "recommended" -> {
                            // Without a non-blank auth token, the recommended list is replaced by
                            // the kind's home fragment with false.
                            if (Framework.instance.user.authToken.isBlank()) {
                                FragmentFactory.newHomeFragmentFromKind(kind, false)
                            } else {
                                BrowseMoreRecommendedTitlesFragment().apply {
                                    arguments = Bundle().apply {
                                        putSerializable("EXTRA_KIND", kind)
                                        putBoolean("EXTRA_IS_BRANDED_TOOLBAR_CONFIG", true)
                                    }
                                }
                            }
                        }

                        else -> FragmentFactory.newHomeFragmentFromKind(kind, true)
                    }
                } else {
                    FragmentFactory.newHomeFragmentFromKind(kind, true)
                }
            } catch (t: Throwable) {
                null
            }
        }
    }

    /**
     * Walks the enabled kinds in response order and returns the first match. Entries whose enabled
     * is not true are skipped, and "binge" in any case matches the BINGEPASS kind. Otherwise the
     * segment must contain the kind name ignoring case, e.g. "ebooks" matches a kind named EBOOK.
     * A response that is not an OkWithDataResponse with list data gives null.
     */
    private fun findBrowseKind(browseKind: String): Kind? {
        val response = (webService as WebServiceImpl).getEnabledKinds()
        if (response is OkWithDataResponse<*>) {
            val data = response.data
            if (data is List<*>) {
                data.forEach {
                    it as Kind
                    if (it.enabled != true) {
                        return@forEach
                    }
                    if (browseKind.equals("binge", ignoreCase = true) && it.name == "BINGEPASS") {
                        return it
                    } else if (browseKind.contains(it.name, ignoreCase = true)) {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * Reads keyword/id pairs from the path and picks a comic screen, with -1 marking ids the path
     * lacks; it throws when no comic kind exists. Example:
     * /comic/publisher/7/series/12?comicType=ISSUE opens the ISSUE titles of series 12.
     * /comic/publisher/7/imprint/3/titles opens imprint 3's titles by release date.
     */
    private suspend fun getTargetForComicPublisher(uri: Uri): BaseFragment {
        // First, let's get the kindId
        val kindId = fetchKindId("comic")
        var publisherId: Long? = -1
        var seriesId: Long? = -1
        var imprintId: Long? = -1

        var comicType = try {
            val comicTypeParam = uri.getQueryParameter("comicType") ?: ""
            ComicType.valueOf(comicTypeParam)
        } catch (throwable: Throwable) {
            ComicType.ALL
        }

        // True when the last segment contains "titles" in any case. It turns the untyped series,
        // imprint and publisher cases into release-date title lists.
        val containsTitles = uri.lastPathSegment?.contains("titles", true) == true

        val segments = uri.pathSegments
        // The id follows the segment that names it
        val longAccessor: (Int) -> Long = { index -> segments[index + 1].toLong() }

        if (kindId == -1L) {
            throw Exception()
        }

        // Every segment is checked, so keywords can come in any order and a repeated keyword keeps
        // its last id. A keyword in last position, or a non-numeric id, throws inside longAccessor
        // and leaves that id unchanged.
        segments.indices.forEach {
            try {
                when {
                    segments[it].equals("publisher", true) -> publisherId = longAccessor(it)
                    segments[it].equals("imprint", true) -> imprintId = longAccessor(it)
                    segments[it].equals("series", true) -> seriesId = longAccessor(it)
                }
            } catch (throwable: Throwable) {
            }
        }

        // Series beats imprint, which beats publisher, and 0L is passed for the ids a branch does
        // not use. With no keyword found, publisherId stays -1.
        return when {
            seriesId != -1L -> when (comicType) {
                ComicType.CE, ComicType.ISSUE, ComicType.SPECIAL -> FragmentFactory.newBrowseComicTitlesFragment(kindId, 0L, 0L, seriesId!!, comicType)
                else -> if (containsTitles) {
                    FragmentFactory.newBrowseComicTitlesFragment(kindId, 0L, 0L, seriesId!!, ComicType.ALL, Sort.RELEASE_DATE)
                } else {
                    FragmentFactory.newBrowseSeriesFragment(seriesId!!)
                }
            }
            imprintId != -1L -> if (containsTitles) {
                FragmentFactory.newBrowseComicTitlesFragment(kindId, publisherId!!, imprintId!!, 0L, ComicType.ALL, Sort.RELEASE_DATE)
            } else {
                BrowseImprintFragment().apply {
                    arguments = Bundle().apply {
                        putLong("EXTRA_IMPRINT_ID", imprintId!!)
                        putLong("EXTRA_PUBLISHER_ID", publisherId!!)
                        putLong("EXTRA_KIND_ID", kindId)
                    }
                }
            }
            containsTitles -> FragmentFactory.newBrowseComicTitlesFragment(kindId, publisherId!!, 0L, 0L, ComicType.ALL, Sort.RELEASE_DATE)
            else -> FragmentFactory.newBrowsePublisherFragment(publisherId!!, kindId)
        }
    }

    /**
     * On IO, returns the id of the first enabled-kinds entry whose name equals keyword ignoring
     * case. It returns -1L when there is no match, no such response, or the call fails.
     */
    suspend fun fetchKindId(keyword: String): Long = withContext(Dispatchers.IO) {
        return@withContext try {
            val response = (webService as WebServiceImpl).getEnabledKinds()
            @Suppress("UNCHECKED_CAST")
            val kind = (response as OkWithDataResponse<List<Kind>>).data.first { it.name.equals(keyword, true) }
            kind.id
        } catch (t: Throwable) {
            -1L
        }
    }

    /**
     * Any failure gives null, including a response of another type or data that is not a Subject.
     */
    private suspend fun fetchSubject(subjectId: String): Subject? = withContext(Dispatchers.IO) {
        try {
            val response = (webService as WebServiceImpl).kmmWebService.getSubject(subjectId)
            (response as OkWithDataResponse<*>).data as Subject
        } catch (throwable: Throwable) {
            null
        }
    }

    /**
     * Declares the same onDeepLinkTarget(BaseFragment): Boolean call that internalHandleDeepLink
     * makes on the HomeActivity callback. There, a false result keeps the link stored for a later
     * try.
     */
    interface Callback {
        fun onDeepLinkTarget(fragment: BaseFragment): Boolean
    }
}
