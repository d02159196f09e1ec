/*
 * Routes an incoming link to a fragment. checkForDeepLink works on an IO coroutine and takes the
 * link from the intent data, or from the link saved in preferences when the intent has none. If
 * the link text mentions a short-link host, customDeeplinkLookUpService first turns it into its
 * in-app link. internalHandleDeepLink then moves to the main dispatcher and asks targetFragment to
 * map the path to a fragment, which is handed to the callback cast to HomeActivity. Some branches
 * of targetFragment query the web service through fetchKindId, fetchSubject or the browse and
 * comic helpers, and failures at any step are caught and drop the link.
 */
package com.soldavo.android.links

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.core.os.BundleKt
import androidx.fragment.app.Fragment

import com.bugsnag.android.NoopLogger
import com.soldavo.android.app.Globals
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.v4.AppSetting
import com.soldavo.android.bean.v4.CuratedSearchType
import com.soldavo.android.dao.PrefsDao
import com.soldavo.android.dao.VideoPrefsDao
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.BrandedMyHooplaFragment
import com.soldavo.android.ui.fragment.BrowseImprintFragment
import com.soldavo.android.ui.fragment.BrowseMoreRecommendedTitlesFragment
import com.soldavo.android.ui.fragment.CuratedSearchFragment
import com.soldavo.android.ui.fragment.HelpFragment
import com.soldavo.android.ui.fragment.SettingsFragment
import com.soldavo.android.webservices.OkWithDataResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The callback must in fact be a HomeActivity, because internalHandleDeepLink casts it. A failed
 * cast is caught there, so the fragment is dropped and the link is not cleared.
 */
class DeepLinkManager(
        private val callback: Callback
) {

    interface Callback

    init {
        BundleKt.getInstance()
    }

    private val customDeeplinkLookUpService = NoopLogger()
    /**
     * Holds the pending link under "app_link.KEY_APP_LINK". It is read when the intent carries no
     * data and overwritten with an empty URI once a fragment was delivered.
     */
    private val dao: PrefsDao = VideoPrefsDao(1)

    /**
     * Returns at once. The work runs in a new IO scope that is not stored, so this class cannot
     * cancel it, and the fragment arrives later on the main thread.
     */
    fun checkForDeepLink(intent: Intent?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val appLinkName = "app_link"
                // Intent data wins, and the saved string is parsed only when intent data is null.
                var deepLink: Uri? = intent?.data
                        ?: Uri.parse(dao.preferences.getString("${appLinkName}.KEY_APP_LINK", ""))

                if (deepLink == null) throw Exception()

                // A case-insensitive substring test on the whole link text, so a marker matches
                // anywhere in host, path or query. Any throw here counts as not a short link.
                var isBranchLink: Boolean = try {
                    deepLink.toString().contains("links.example", true) ||
                            deepLink.toString().contains("test-links.example", true)
                } catch (e: Throwable) {
                    false
                }

                if (isBranchLink) {
                    // Short links are resolved to their in-app deep link first
                    val s = deepLink.toString()
                    // The resolved string replaces deepLink. If the lookup throws, the outer catch
                    // ends the coroutine, so a short link that cannot be resolved is never routed.
                    deepLink = Uri.parse(customDeeplinkLookUpService.fetchDeepLinkFromCustomLink(s))
                    internalHandleDeepLink(intent, deepLink)
                } else {
                    internalHandleDeepLink(intent, deepLink)
                }
            } catch (e: Throwable) {
            }
        }
    }

    private suspend fun internalHandleDeepLink(intent: Intent?, deepLink: Uri) {
        withContext(Dispatchers.Main) {
            // Any throw while resolving becomes null and nothing is shown, for example a path with
            // too few segments or an unknown curated search keyword.
            val target = try {
                targetFragment(deepLink)
            } catch (e: Throwable) {
                null
            }
            if (target != null) {
                try {
                    (callback as HomeActivity).onDeepLinkTarget(target)
                    // Reached only when onDeepLinkTarget returned without throwing. Clearing the
                    // data makes a later call with the same intent fall back to the saved link
                    // instead.
                    intent?.data = null
                    // commit writes synchronously, and the empty URI replaces the saved link, so a
                    // later call without intent data finds no path to route.
                    dao.preferences.edit().putString("app_link.KEY_APP_LINK", Uri.EMPTY.toString()).commit()
                } catch (e: Throwable) {
                }
            }
        }
    }

    /**
     * Null, non-numeric or out-of-range text all give 0 instead of throwing. For example "123"
     * gives 123 and "abc" gives 0, so a bad id reaches the fragment factories as 0.
     */
    private fun stringToLongSafe(s: String?): Long {
        return try {
            s!!.toLong()
        } catch (e: Throwable) {
            0L
        }
    }

    /**
     * Picks the screen from the first path segment compared in lower case, and ignores scheme and
     * host. Branches read pathSegments[1] without a size check, so a link such as /my throws and
     * becomes no target in internalHandleDeepLink. Example: /series/77 opens series 77.
     */
    private suspend fun targetFragment(deepLink: Uri): BaseFragment? {
        val pathSegment0 = deepLink.pathSegments[0]
        return when (pathSegment0.lowercase()) {
            "television",
            "binge-bundle",
            "binge-partner",
            "movie",
            "music" -> return genreOrTitle(deepLink)
            "ebook",
            "audiobook" -> return genreSubjectOrTitle(deepLink)
            "browse" -> getTargetForBrowseKind(deepLink) as BaseFragment?
            "my" -> {
                val settingsSegment = deepLink.pathSegments[1]
                when (settingsSegment.lowercase()) {
                    "settings" -> {
                        SettingsFragment().apply {
                            arguments = Bundle().apply {
                                putSerializable("EXTRA_APP_SETTING", AppSetting.NONE)
                            }
                        }
                    }
                    "requests" -> Job.Key.newMyHooplaFragmentRequestsTabSelected()
                    "holds" -> Job.Key.newMyHooplaFragmentHoldsTabSelected()
                    "favorites" -> BrandedMyHooplaFragment().apply {
                        arguments = Bundle().apply {
                            putInt("EXTRA_SELECTED_TAB", 1)
                        }
                    }
                    "history" -> Job.Key.newBorrowingHistoryFragment()
                    else -> Job.Key.newMyHooplaFragment()
                }
            }
            "title" -> titleDetails(stringToLongSafe(deepLink.lastPathSegment), deepLink)
            "publisher" -> Job.Key.newBrowsePublisherFragment(stringToLongSafe(deepLink.lastPathSegment))
            "comic" -> {
                // Compared case-sensitively, unlike the first segment, so /comic/Genre/3 is
                // treated as title 3.
                when (deepLink.pathSegments[1]) {
                    "publisher" -> getTargetForComicPublisher(deepLink) as BaseFragment?
                    "genre" -> Job.Key.newBrowseGenreFragment(stringToLongSafe(deepLink.lastPathSegment), null)
                    else -> titleDetails(stringToLongSafe(deepLink.lastPathSegment), deepLink)
                }
            }
            "series" -> Job.Key.newBrowseSeriesFragment(stringToLongSafe(deepLink.lastPathSegment))
            "artist" -> Job.Key.newArtistDetailFragment(stringToLongSafe(deepLink.lastPathSegment))
            "genre" -> {
                // Sort.valueOf accepts only an exact constant name, so a missing, differently
                // cased or unknown sort value falls back to Sort.NONE.
                val sort = try {
                    val value = deepLink.getQueryParameter("sort")
                    Sort.valueOf(value ?: "")
                } catch (e: Throwable) {
                    Sort.NONE
                }
                Job.Key.newBrowseGenreFragment(stringToLongSafe(deepLink.lastPathSegment), sort)
            }
            "collection" -> Job.Key.newBrowseCollectionFragment(stringToLongSafe(deepLink.lastPathSegment))
            "help" -> HelpFragment()
            "privacy" -> Job.Key.newDisplayPolicyFragment(PolicyType.PRIVACY_POLICY)
            "terms" -> Job.Key.newDisplayPolicyFragment(PolicyType.TERMS_AND_CONDITIONS)
            "cs" -> {
                val curatedSearchType = CuratedSearchType.fromKeyWord(deepLink.pathSegments[1]) ?: throw Exception()
                CuratedSearchFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("EXTRA_CURATED_SEARCH_TYPE", curatedSearchType)
                    }
                }
            }
            else -> null
        }
    }

    /**
     * A second segment that is exactly "genre" browses the genre whose id is the last segment.
     * Anything else is a title, e.g. /movie/123 opens title 123 with the full link passed along.
     */
    private fun genreOrTitle(deepLink: Uri): BaseFragment {
        return if (deepLink.pathSegments[1] == "genre") {
            Job.Key.newBrowseGenreFragment(stringToLongSafe(deepLink.lastPathSegment), null)
        } else {
            titleDetails(stringToLongSafe(deepLink.lastPathSegment), deepLink)
        }
    }

    /**
     * Works like genreOrTitle, plus a subject branch that makes two network calls. It returns null
     * when the subject cannot be fetched, so nothing is shown.
     */
    private suspend fun genreSubjectOrTitle(deepLink: Uri): BaseFragment? {
        return if (deepLink.pathSegments[1] == "genre") {
            Job.Key.newBrowseGenreFragment(stringToLongSafe(deepLink.lastPathSegment), null)
        } else if (deepLink.pathSegments[1] == "subject") {
            val kindStringId = deepLink.pathSegments[0]
            val kindId = fetchKindId(kindStringId)
            val subjectId = deepLink.pathSegments.last()
            val subject = fetchSubject(subjectId)

            if (subject != null) {
                Job.Key.newBrowseSubjectFragment(subjectId, subject.label, kindId)
            } else null
        } else {
            titleDetails(stringToLongSafe(deepLink.lastPathSegment), deepLink)
        }
    }

    private fun titleDetails(id: Long, deepLink: Uri): BaseFragment {
        return Job.Key.newTitleDetailsFragment(id, deepLink.toString())
    }

    /**
     * Runs on IO and returns the id of the first enabled-kinds entry whose name equals kindName
     * exactly, case included. No match, missing data or a failed call all give Globals.INVALID_ID.
     */
    suspend fun fetchKindId(kindName: String): Long {
        return withContext(Dispatchers.IO) {
            try {
                val webService = Framework.instance.webService
                val response = webService.enabledKinds as OkWithDataResponse<List<Kind>>
                val firstVal = response.data?.first { it.name == kindName }

                return@withContext firstVal!!.id
            } catch (e: Throwable) {
                Globals.INVALID_ID
            }
        }
    }

    private suspend fun fetchSubject(subjectId: String): Subject? {
        return withContext(Dispatchers.IO) {
            try {
                val response = Framework.instance.webService.getSubject(subjectId)
                (response as OkWithDataResponse<Subject>).data
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * Builds a comic browse screen from keyword/id pairs in the path. Example:
     * /comic/publisher/5/imprint/9/titles finds publisher 5 and imprint 9, sees "titles" in the
     * last segment, and opens that imprint's comic titles sorted by release date. Without
     * "/titles" it opens the imprint screen.
     */
    private suspend fun getTargetForComicPublisher(deepLink: Uri): Fragment? {
        val kindId = fetchKindId("comic")
        var params = deepLink.pathSegments
        var imprintId: Long = Globals.INVALID_ID
        var seriesId: Long = Globals.INVALID_ID
        var publisherId: Long = Globals.INVALID_ID

        val comicType: ComicType = try {
            val value = deepLink.getQueryParameter("comicType")
            ComicType.valueOf(value ?: "")
        } catch (e: Throwable) {
            ComicType.ALL
        }

        // True when the last segment contains "titles" in any case. It turns the untyped series,
        // imprint and publisher cases into release-date title lists.
        val viewAllTitles = try {
            deepLink.lastPathSegment?.contains("titles", true) ?: false
        } catch (e: Throwable) {
            false
        }

        // Reads the segment after idx as the id. A keyword in last position throws, which the loop
        // catches and leaves that id as INVALID_ID; non-numeric text gives 0.
        fun segmentIdLookup(idx: Int, pathSegments: List<String>): Long {
            return stringToLongSafe(pathSegments[idx + 1])
        }

        if (kindId == Globals.INVALID_ID) throw Exception()

        val paramsSize = params.size

        // Every segment is scanned, so keywords may come in any order and a repeated keyword keeps
        // its last id.
        for (idx in 0 until paramsSize) {
            try {
                when (params[idx]) {
                    "publisher" -> publisherId = segmentIdLookup(idx, params)
                    "imprint" -> imprintId = segmentIdLookup(idx, params)
                    "series" -> seriesId = segmentIdLookup(idx, params)
                }
            } catch (e: Throwable) {
            }
        }

        // A series id takes precedence over an imprint id, which takes precedence over the
        // publisher. A typed comicType (ISSUE, CE or SPECIAL) lists that type for the series
        // whatever the last segment says.
        if (seriesId != Globals.INVALID_ID) {
            return when (comicType) {
                ComicType.ISSUE ->
                    Job.Key.newBrowseComicTitlesFragment(kindId, seriesId = seriesId, comicType = ComicType.ISSUE)
                ComicType.CE ->
                    Job.Key.newBrowseComicTitlesFragment(kindId, seriesId = seriesId, comicType = ComicType.CE)
                ComicType.SPECIAL ->
                    Job.Key.newBrowseComicTitlesFragment(kindId, seriesId = seriesId, comicType = ComicType.SPECIAL)
                else -> {
                    if (viewAllTitles) {
                        Job.Key.newBrowseComicTitlesFragment(kindId, seriesId = seriesId, sort = Sort.RELEASE_DATE)
                    } else {
                        Job.Key.newBrowseSeriesFragment(seriesId)
                    }
                }
            }
        } else if (imprintId != Globals.INVALID_ID) {
            return if (viewAllTitles) Job.Key.newBrowseComicTitlesFragment(kindId, publisherId = publisherId, imprintId = imprintId, sort = Sort.RELEASE_DATE)
            else BrowseImprintFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_IMPRINT_ID", imprintId)
                    putLong("EXTRA_PUBLISHER_ID", publisherId)
                    putLong("EXTRA_KIND_ID", kindId)
                }
            }
        } else {
            return if (viewAllTitles) Job.Key.newBrowseComicTitlesFragment(kindId, publisherId = publisherId, sort = Sort.RELEASE_DATE)
            else Job.Key.newBrowsePublisherFragment(publisherId, kindId)
        }
    }

    /**
     * Finds the enabled kind named by the second segment on IO, then lets an optional third
     * segment pick a sub-screen. Any throw, including a missing second segment, gives null.
     */
    private suspend fun getTargetForBrowseKind(deepLink: Uri): Fragment? {
        return try {
            val dlKindSegment = deepLink.pathSegments[1]
            val webService = Framework.instance.webService
            val response = CoroutineScope(Dispatchers.IO).async {
                val result = webService.enabledKinds as? OkWithDataResponse<List<Kind>>
                val enabledKinds = result?.data

                enabledKinds?.firstOrNull { kind: Kind ->
                    kindMatches(kind, dlKindSegment)
                }
            }
            val result = response.await()
            if (result != null) {
                if (deepLink.pathSegments.size > 2) {
                    val subCategory = deepLink.pathSegments[2]
                    when (subCategory.lowercase()) {
                        "featured" -> return Job.Key.newBrowseKindMoreTitlesFragment(result, false, true, null)
                        "recommended" -> {
                            // The recommended list needs a non-blank auth token. Without one, the
                            // kind's home fragment is opened with false instead.
                            return if (Framework.instance.user.authToken?.isNotBlank() == true) {
                                BrowseMoreRecommendedTitlesFragment().apply {
                                    arguments = Bundle().apply {
                                        putSerializable("EXTRA_KIND", result)
                                        putBoolean("EXTRA_IS_BRANDED_TOOLBAR_CONFIG", true)
                                    }
                                }
                            } else Job.Key.newHomeFragmentFromKind(result, false)
                        }
                        "popular" -> return Job.Key.newBrowseKindMoreTitlesFragment(result, true, false, LicenseType.NONE)
                        else -> return Job.Key.newHomeFragmentFromKind(result, true)
                    }
                } else return Job.Key.newHomeFragmentFromKind(result, true)
            } else null
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Disabled kinds never match. The exact segment "binge" (case-sensitive) matches the BINGEPASS
     * kind. Otherwise the segment must contain the kind name ignoring case, e.g. "ebooks" matches
     * a kind named EBOOK, and the first such kind in list order wins.
     */
    private fun kindMatches(kind: Kind, kindName: String): Boolean {
        if (!kind.isEnabled) return false

        if (kindName.equals("binge") && kind.name == KindName.BINGEPASS.name)
            return true

        return kindName.contains(kind.name, true)
    }

}
