/*
 * Builds Android fragments together with their argument bundles, and also acts as a Bugsnag logger
 * that does nothing. Each factory creates a new fragment and a fresh Bundle, writes its parameters
 * under fixed EXTRA_ string keys, attaches the bundle with setArguments and returns the fragment,
 * so no state carries over between calls. Two factories read the kids-mode preference from
 * Framework.instance at call time to pick the fragment class. Most factories are @JvmStatic
 * functions in the companion object. newBrowseComicTitlesFragment is an instance method, so it
 * needs a DebugLogger object such as INSTANCE.
 */
package com.soldavo.android.crashreporting.bugsnag

import android.os.Bundle

import com.google.android.gms.internal.cast.zzsl
import com.google.android.gms.internal.measurement.zznm
import com.google.android.gms.internal.measurement.zzno
import com.google.android.gms.measurement.internal.zzdx
import com.google.android.gms.measurement.internal.zzeb
import com.google.android.play.core.assetpacks.zzbe
import com.soldavo.android.app.Globals
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.ArtistDetailsFragment
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.BrowseComicTitlesFragment
import com.soldavo.android.ui.fragment.BrowseKindFragment
import com.soldavo.android.ui.fragment.BrowseKindMoreTitlesFragment
import com.soldavo.android.ui.fragment.BrowsePublisherFragment
import com.soldavo.android.ui.fragment.BrowseSeriesFragment
import com.soldavo.android.ui.fragment.BrowseSubGenreFragment
import com.soldavo.android.ui.fragment.BrowseSubjectChildrenFragment
import com.soldavo.android.ui.fragment.DisplayHelpPageFragment
import com.soldavo.android.ui.fragment.DisplayPolicyFragment
import com.soldavo.android.ui.fragment.GenericBrowseFragment
import com.soldavo.android.ui.fragment.KidsModeBrowseKindFragment
import com.soldavo.android.ui.fragment.MyHooplaFragment
import com.soldavo.android.ui.fragment.SearchResultsFragment
import com.soldavo.android.ui.fragment.TitleDetailsFragment

import kotlin.coroutines.CoroutineContext
import com.bugsnag.android.Logger

/**
 * Implements the Bugsnag Logger along with zzdx, zzbe, zzsl and CoroutineContext.Key, so one
 * instance can be passed wherever any of these types is expected. The class declares no instance
 * fields, so all its instances behave the same.
 */
class DebugLogger : Logger,zzdx, zzbe,zzsl  ,CoroutineContext.Key<CoroutineContext.Element>{
    // Log messages are discarded.
    override fun d(msg: String) = Unit
    override fun d(msg: String, e: Exception) = Unit

    override fun e(msg: String) = Unit
    override fun e(msg: String, e: Throwable) = Unit

    override fun w(msg: String) = Unit
    override fun w(msg: String, throwable: Throwable) = Unit

    override fun i(msg: String) = Unit
    /**
     * Returns its argument unchanged; for example, 5 gives 5 and -1 gives -1.
     */
    override fun zza(value: Int): Int {
        return value
    }

    /**
     * The optional ids default to Globals.INVALID_ID widened to Long, comicType defaults to
     * ComicType.ALL and sort defaults to Sort.NONE. Because this is an instance method rather than
     * a companion one, Java callers need an instance such as DebugLogger.INSTANCE to reach it.
     */
    fun newBrowseComicTitlesFragment(kindId: Long, publisherId: Long = Globals.INVALID_ID.toLong(), imprintId: Long = Globals.INVALID_ID.toLong(), seriesId: Long = Globals.INVALID_ID.toLong(), comicType: ComicType = ComicType.ALL, sort: Sort = Sort.NONE): BrowseComicTitlesFragment {
        val fragment = BrowseComicTitlesFragment()
        val args = Bundle()
        // All six keys are written on every call, even when the caller keeps the defaults, so the
        // bundle always has the same set of keys.
        args.putLong("EXTRA_KIND_ID", kindId)
        args.putLong("EXTRA_PUBLISHER_ID", publisherId)
        args.putLong("EXTRA_IMPRINT_ID", imprintId)
        args.putLong("EXTRA_SERIES_ID", seriesId)
        args.putSerializable("EXTRA_COMIC_TYPE", comicType)
        args.putSerializable("EXTRA_SORT_OPTION", sort)
        fragment.setArguments(args)
        return fragment
    }
    /**
     * Returns the result of zzno.zzy.zzb() cast to Long and boxed as Any. If that result is not a
     * Long, the cast throws ClassCastException instead of returning a value.
     */
    override fun zza(): Any {
        val list = zzeb.zzaC
        zznm.zza.zza() as zzno
        return (zzno.zzy.zzb() as Long).toLong()
    }

    fun getMinimumLoadableRetryCount(retryCount: Int): Int {
        // Only an input of exactly 7 maps to 6; every other value, including 0 and negatives, maps
        // to 3. For example, 7 gives 6 and 8 gives 3.
        return if (retryCount == 7) 6 else 3
    }
    companion object {
        @JvmField
        val INSTANCE = DebugLogger()


        @JvmField
        val zza = DebugLogger()
        @JvmField
        val `zza$1` = DebugLogger()
        @JvmField
        val `zza$2` = DebugLogger()
        @JvmField
        val `zza$3` = DebugLogger()
        @JvmField
        val `zza$4` = DebugLogger()
        @JvmField
        val `zza$5` = DebugLogger()
        @JvmField
        val `zza$6` = DebugLogger()
        /**
         * Exposed to Java under the name INSTANCE$1. This is a different object from INSTANCE.
         */
        @JvmField
        val `INSTANCE$1` = DebugLogger()
        @JvmStatic
        fun newArtistDetailFragment(artistId: Long): ArtistDetailsFragment {
            val fragment = ArtistDetailsFragment()
            val args = Bundle()
            args.putLong("EXTRA_ARTIST_ID", artistId)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowseCollectionFragment(collectionId: Long): GenericBrowseFragment {
            val fragment = GenericBrowseFragment()
            val args = Bundle()
            args.putLong("EXTRA_COLLECTION_ID", collectionId)
            // Collection fragments get EXTRA_IS_SINGLE_KIND set to false, while the genre, series
            // and subject factories set it to true.
            args.putBoolean("EXTRA_IS_SINGLE_KIND", false)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowseCollectionFragment(collection: Collection): GenericBrowseFragment {
            val fragment = GenericBrowseFragment()
            val args = Bundle()
            args.putSerializable("EXTRA_COLLECTION", collection)
            args.putBoolean("EXTRA_IS_SINGLE_KIND", false)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowseGenreFragment(genre: Genre): GenericBrowseFragment {
            val fragment = GenericBrowseFragment()
            val args = Bundle()
            args.putSerializable("EXTRA_GENRE", genre)
            args.putBoolean("EXTRA_IS_SINGLE_KIND", true)
            // Writes an explicit null mapping, so the bundle still contains the EXTRA_SORT_OPTION
            // key, just with no value. The id overload below stores a real Sort under the same key
            // instead.
            args.putSerializable("EXTRA_SORT_OPTION", null)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowseGenreFragment(genreId: Long, sort: Sort): GenericBrowseFragment {
            val fragment = GenericBrowseFragment()
            val args = Bundle()
            args.putLong("EXTRA_GENRE_ID", genreId)
            args.putBoolean("EXTRA_IS_SINGLE_KIND", true)
            args.putSerializable("EXTRA_SORT_OPTION", sort)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowseKindFragment(kind: Kind): BaseFragment {
            val fragment: BaseFragment
            // The preference is read when the factory is called, so a fragment built before the
            // setting changes keeps the class it was given.
            fragment = if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled()) {
                KidsModeBrowseKindFragment()
            } else {
                BrowseKindFragment()
            }
            val args = Bundle()
            args.putSerializable("EXTRA_KIND", kind)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowseKindMorePopularTitlesFragment(kind: Kind, licenseType: LicenseType): BaseFragment {
            // Always passes isPopular true and isFeatured false, and forwards licenseType
            // unchanged.
            return DebugLogger.newBrowseKindMoreTitlesFragment(kind, true, false, licenseType)
        }

        @JvmStatic
        fun newBrowseKindMoreTitlesFragment(kind: Kind, isPopular: Boolean = false, isFeatured: Boolean = false, licenseType: LicenseType = LicenseType.NONE): BaseFragment {
            val fragment: BaseFragment
            // Same kids-mode choice as newBrowseKindFragment. The KidsModeBrowseKindFragment built
            // here also receives the popular, featured and license keys.
            fragment = if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled()) {
                KidsModeBrowseKindFragment()
            } else {
                BrowseKindMoreTitlesFragment()
            }
            val args = Bundle()
            args.putSerializable("EXTRA_KIND", kind)
            args.putBoolean("EXTRA_IS_POPULAR", isPopular)
            args.putBoolean("EXTRA_IS_FEATURED", isFeatured)
            args.putSerializable("EXTRA_LICENSE_TYPE", licenseType)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newSearchResultsFragment(query: String = "", artistName: String = "", genreName: String = "", displayDate: DateRange = DateRange.ALL, isbn: String = "", kindId: Long = 0, languageId: Long = 0, publisherName: String = "", releaseDate: DateRange = DateRange.ALL, seriesName: String = "", title: String = "", availabilityType: AvailabilityType? = null, licenseType: LicenseType = LicenseType.NONE): SearchResultsFragment {
            val fragment = SearchResultsFragment()
            val args = Bundle()
            // All thirteen keys are written on every call, so defaulted filters appear in the
            // bundle as blank, 0, ALL, NONE or null, never as missing keys.
            args.putString("EXTRA_QUERY", query)
            args.putString("EXTRA_ARTIST_NAME", artistName)
            args.putString("EXTRA_GENRE_NAME", genreName)
            args.putSerializable("EXTRA_DISPLAY_DATE", displayDate)
            args.putString("EXTRA_ISBN", isbn)
            args.putLong("EXTRA_KIND_ID", kindId)
            args.putLong("EXTRA_LANGUAGE_ID", languageId)
            args.putString("EXTRA_PUBLISHER_NAME", publisherName)
            args.putSerializable("EXTRA_RELEASE_DATE", releaseDate)
            args.putString("EXTRA_SERIES_NAME", seriesName)
            args.putString("EXTRA_TITLE_NAME", title)
            // availabilityType is the one nullable parameter, and its default null is stored as an
            // explicit null mapping.
            args.putSerializable("EXTRA_AVAILABILITY_TYPE", availabilityType)
            args.putSerializable("EXTRA_LICENSE_TYPE", licenseType)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowsePublisherFragment(publisherId: Long, kindId: Long = Globals.INVALID_ID.toLong()): BrowsePublisherFragment {
            val fragment = BrowsePublisherFragment()
            val args = Bundle()
            args.putLong("EXTRA_PUBLISHER_ID", publisherId)
            args.putLong("EXTRA_KIND_ID", kindId)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowseSeriesFragment(seriesId: Long): BrowseSeriesFragment {
            val fragment = BrowseSeriesFragment()
            val args = Bundle()
            // The series id is the only identifier stored, alongside the single-kind flag set to
            // true.
            args.putBoolean("EXTRA_IS_SINGLE_KIND", true)
            args.putLong("EXTRA_SERIES_ID", seriesId)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowseSubGenresFragment(genre: Genre): BrowseSubGenreFragment {
            val fragment = BrowseSubGenreFragment()
            val args = Bundle()
            args.putSerializable("EXTRA_GENRE", genre)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowseSubjectChildrenFragment(subject: Subject, kindId: Long): BrowseSubjectChildrenFragment {
            val fragment = BrowseSubjectChildrenFragment()
            val args = Bundle()
            args.putSerializable("EXTRA_SUBJECT", subject)
            args.putLong("EXTRA_KIND_ID", kindId)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newBrowseSubjectFragment(subjectId: String, label: String, kindId: Long): GenericBrowseFragment {
            val fragment = GenericBrowseFragment()
            val args = Bundle()
            args.putString("EXTRA_SUBJECT_ID", subjectId)
            args.putString("EXTRA_LABEL", label)
            args.putBoolean("EXTRA_IS_SINGLE_KIND", true)
            // As in newBrowseGenreFragment(genre), this writes an explicit null sort, so the key
            // is present but has no value.
            args.putSerializable("EXTRA_SORT_OPTION", null)
            args.putLong("EXTRA_KIND_ID", kindId)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newDisplayHelpPageFragment(helpDocType: HelpDocType): DisplayHelpPageFragment {
            // Uses true for legacyWebClient, so the two calls give the same bundle contents
            // whenever the two-argument form is passed true.
            return newDisplayHelpPageFragment(helpDocType, true)
        }

        @JvmStatic
        fun newDisplayHelpPageFragment(helpDocType: HelpDocType, legacyWebClient: Boolean): DisplayHelpPageFragment {
            val fragment = DisplayHelpPageFragment()
            val args = Bundle()
            args.putSerializable("EXTRA_HELP_DOC_TYPE", helpDocType)
            args.putBoolean("EXTRA_LEGACY_WEB_CLIENT", legacyWebClient)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newDisplayPolicyFragment(policyType: PolicyType): DisplayPolicyFragment {
            val fragment = DisplayPolicyFragment()
            val args = Bundle()
            args.putSerializable("EXTRA_POLICY_TYPE", policyType)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newMyHooplaFragment(): MyHooplaFragment {
            val fragment = MyHooplaFragment()
            val args = Bundle()
            // The three MyHoopla factories differ only in this integer: -1 here, 2 for the holds
            // variant and 3 for the requests variant.
            args.putInt("EXTRA_SELECTED_TAB", -1)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newMyHooplaFragmentHoldsTabSelected(): MyHooplaFragment {
            val fragment = MyHooplaFragment()
            val args = Bundle()
            // Writes 2 under EXTRA_SELECTED_TAB, the value this factory's name ties to the holds
            // tab.
            args.putInt("EXTRA_SELECTED_TAB", 2)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun newMyHooplaFragmentRequestsTabSelected(): MyHooplaFragment {
            val fragment = MyHooplaFragment()
            val args = Bundle()
            // Writes 3 under EXTRA_SELECTED_TAB, the value this factory's name ties to the
            // requests tab.
            args.putInt("EXTRA_SELECTED_TAB", 3)
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun fragmentForViewAllInstantTitles(): SearchResultsFragment {
            // Keeps every search default (blank query, kind and language 0, DateRange.ALL, null
            // availability) and sets only the license type to LicenseType.PPU.
            return DebugLogger.newSearchResultsFragment(licenseType = LicenseType.PPU)
        }

        @JvmStatic
        fun newTitleDetailsFragment(titleId: Long): TitleDetailsFragment {
            // Like the other factories, this returns a new fragment on each call. Calling it twice
            // with the same titleId gives two separate fragments, each with its own bundle.
            val fragment = TitleDetailsFragment()
            val args = Bundle()
            args.putLong("EXTRA_TITLE_ID", titleId)
            fragment.setArguments(args)
            return fragment
        }
    }
}
