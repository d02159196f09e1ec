/*
 * Builds the app's screen fragments, each with a new arguments Bundle that holds only the values
 * passed in, under fixed "EXTRA_" string keys. All factories sit in the nested object Key, so
 * callers reach them through CoroutineId.Key. That object is also a coroutine-context key and a
 * view-model creation-extras key. The kids-mode factories read the user preference on every call
 * to choose between two fragment classes. Some factories only fix a few values and pass them to a
 * broader factory, so a change to the broader one reaches them too.
 */
package com.soldavo.android.coroutines

import android.os.Bundle

import androidx.lifecycle.viewmodel.CreationExtras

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

/**
 * Has no members of its own, so the class mainly gives its nested Key object a name to hang from.
 */
class CoroutineId {

    /**
     * Typed to Nothing as a creation-extras key, so a lookup through it can only produce null; its
     * real use here is as the holder of the fragment factories.
     */
    object Key : CoroutineContext.Key<CoroutineId>, CreationExtras.Key<Nothing> {

        @JvmStatic
        fun newArtistDetailFragment(artistId: Long): ArtistDetailsFragment =
            ArtistDetailsFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_ARTIST_ID", artistId)
                }
            }

        /**
         * Sets the single-kind flag to false, unlike the genre, series and subject factories,
         * which set it to true.
         */
        @JvmStatic
        fun newBrowseCollectionFragment(collectionId: Long): GenericBrowseFragment =
            GenericBrowseFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_COLLECTION_ID", collectionId)
                    putBoolean("EXTRA_IS_SINGLE_KIND", false)
                }
            }

        @JvmOverloads
        fun newBrowseComicTitlesFragment(
            kindId: Long,
            publisherId: Long = Globals.INVALID_ID.toLong(),
            imprintId: Long = Globals.INVALID_ID.toLong(),
            seriesId: Long = Globals.INVALID_ID.toLong(),
            comicType: ComicType = ComicType.ALL,
            sort: Sort = Sort.NONE,
        ): BrowseComicTitlesFragment =
            BrowseComicTitlesFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_KIND_ID", kindId)
                    putLong("EXTRA_PUBLISHER_ID", publisherId)
                    putLong("EXTRA_IMPRINT_ID", imprintId)
                    putLong("EXTRA_SERIES_ID", seriesId)
                    putSerializable("EXTRA_COMIC_TYPE", comicType)
                    putSerializable("EXTRA_SORT_OPTION", sort)
                }
            }

        /**
         * sortOption may be null; the key is still written with a null value, so the Bundle
         * contains "EXTRA_SORT_OPTION" either way.
         */
        @JvmStatic
        fun newBrowseGenreFragment(genreId: Long, sortOption: Sort?): GenericBrowseFragment =
            GenericBrowseFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_GENRE_ID", genreId)
                    putBoolean("EXTRA_IS_SINGLE_KIND", true)
                    putSerializable("EXTRA_SORT_OPTION", sortOption)
                }
            }

        /**
         * Passes the whole Genre object under "EXTRA_GENRE" instead of an id under
         * "EXTRA_GENRE_ID"; a null genre is stored as a null value.
         */
        @JvmStatic
        fun newBrowseGenreFragment(genre: Genre?): GenericBrowseFragment =
            GenericBrowseFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_GENRE", genre)
                    putBoolean("EXTRA_IS_SINGLE_KIND", true)
                    // The cast gives the null literal the Sort? type, so the key is present with
                    // no sort, matching what the id-based overload stores when handed null.
                    putSerializable("EXTRA_SORT_OPTION", null as Sort?)
                }
            }

        /**
         * The return type is BaseFragment because the kids-mode check, made fresh on each call,
         * can yield either of two unrelated fragment classes.
         */
        @JvmStatic
        fun newBrowseKindFragment(kind: Kind?): BaseFragment =
            (if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled()) {
                KidsModeBrowseKindFragment()
            } else {
                BrowseKindFragment()
            }).apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_KIND", kind)
                }
            }

        /**
         * Shorthand for the more-titles factory with isPopular true, isFeatured false and the
         * given license type.
         */
        @JvmStatic
        fun newBrowseKindMorePopularTitlesFragment(kind: Kind, licenseType: LicenseType): BaseFragment =
            newBrowseKindMoreTitlesFragment(kind, true, licenseType = licenseType)

        /**
         * Both branches receive the same four extras. A kids-mode fragment is given the popular,
         * featured and license values too.
         */
        @JvmStatic
        @JvmOverloads
        fun newBrowseKindMoreTitlesFragment(
            kind: Kind,
            isPopular: Boolean = false,
            isFeatured: Boolean = false,
            licenseType: LicenseType = LicenseType.NONE,
        ): BaseFragment =
            (if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled()) {
                KidsModeBrowseKindFragment()
            } else {
                BrowseKindMoreTitlesFragment()
            }).apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_KIND", kind)
                    putBoolean("EXTRA_IS_POPULAR", isPopular)
                    putBoolean("EXTRA_IS_FEATURED", isFeatured)
                    putSerializable("EXTRA_LICENSE_TYPE", licenseType)
                }
            }

        /**
         * kindId defaults to INVALID_ID, so a call with only a publisher id still writes
         * "EXTRA_KIND_ID".
         */
        @JvmStatic
        @JvmOverloads
        fun newBrowsePublisherFragment(
            publisherId: Long,
            kindId: Long = Globals.INVALID_ID.toLong(),
        ): BrowsePublisherFragment =
            BrowsePublisherFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_PUBLISHER_ID", publisherId)
                    putLong("EXTRA_KIND_ID", kindId)
                }
            }

        /**
         * Marks the screen as single-kind, like the genre and subject factories; the collection
         * factories mark it false.
         */
        @JvmStatic
        fun newBrowseSeriesFragment(seriesId: Long): BrowseSeriesFragment =
            BrowseSeriesFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("EXTRA_IS_SINGLE_KIND", true)
                    putLong("EXTRA_SERIES_ID", seriesId)
                }
            }

        @JvmStatic
        fun newBrowseSubGenresFragment(genre: Genre): BrowseSubGenreFragment =
            BrowseSubGenreFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_GENRE", genre)
                }
            }

        /**
         * Stores the whole Subject, while the other subject factory below takes the subject as a
         * String id plus a label.
         */
        @JvmStatic
        fun newBrowseSubjectChildrenFragment(subject: Subject, kindId: Long): BrowseSubjectChildrenFragment =
            BrowseSubjectChildrenFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_SUBJECT", subject)
                    putLong("EXTRA_KIND_ID", kindId)
                }
            }

        /**
         * Writes five extras, including an explicit null sort option. The subject id is a String,
         * while the kind id stays a Long.
         */
        @JvmStatic
        fun newBrowseSubjectFragment(subjectId: String, label: String, kindId: Long): GenericBrowseFragment =
            GenericBrowseFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_SUBJECT_ID", subjectId)
                    putString("EXTRA_LABEL", label)
                    putBoolean("EXTRA_IS_SINGLE_KIND", true)
                    putSerializable("EXTRA_SORT_OPTION", null as Sort?)
                    putLong("EXTRA_KIND_ID", kindId)
                }
            }

        /**
         * The one-argument form always asks for the legacy web client, passing true to the
         * two-argument form.
         */
        @JvmStatic
        fun newDisplayHelpPageFragment(type: HelpDocType): DisplayHelpPageFragment =
            newDisplayHelpPageFragment(type, true)

        /**
         * Callers that need the other web client must call this overload with false.
         */
        @JvmStatic
        fun newDisplayHelpPageFragment(type: HelpDocType, shouldUseLegacyWebClient: Boolean): DisplayHelpPageFragment =
            DisplayHelpPageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_HELP_DOC_TYPE", type)
                    putBoolean("EXTRA_LEGACY_WEB_CLIENT", shouldUseLegacyWebClient)
                }
            }

        @JvmStatic
        fun newDisplayPolicyFragment(type: PolicyType): DisplayPolicyFragment =
            DisplayPolicyFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_POLICY_TYPE", type)
                }
            }

        /**
         * Stores -1 as the selected tab, unlike the 2 and 3 stored by the two factories below.
         */
        @JvmStatic
        fun newMyHooplaFragment(): MyHooplaFragment =
            MyHooplaFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_SELECTED_TAB", -1)
                }
            }

        /**
         * Stores the tab index 2; the only difference from the other MyHoopla factories is this
         * number.
         */
        @JvmStatic
        fun newMyHooplaFragmentHoldsTabSelected(): MyHooplaFragment =
            MyHooplaFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_SELECTED_TAB", 2)
                }
            }

        /**
         * Stores the tab index 3.
         */
        @JvmStatic
        fun newMyHooplaFragmentRequestsTabSelected(): MyHooplaFragment =
            MyHooplaFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_SELECTED_TAB", 3)
                }
            }

        /**
         * Every parameter has a default, so an empty call is legal and writes all thirteen keys.
         * The defaults are empty strings, DateRange.ALL, 0 for kind and language, a null
         * availability type and LicenseType.NONE. Note that the ids here default to 0, while the
         * other factories use INVALID_ID.
         */
        @JvmStatic
        @JvmOverloads
        fun newSearchResultsFragment(
            query: String = "",
            artistName: String = "",
            genreName: String = "",
            displayDate: DateRange = DateRange.ALL,
            isbn: String = "",
            kindId: Long = 0,
            languageId: Long = 0,
            publisherName: String = "",
            releaseDate: DateRange = DateRange.ALL,
            seriesName: String = "",
            title: String = "",
            availabilityType: AvailabilityType? = null,
            licenseType: LicenseType = LicenseType.NONE,
        ): SearchResultsFragment =
            SearchResultsFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_QUERY", query)
                    putString("EXTRA_ARTIST_NAME", artistName)
                    putString("EXTRA_GENRE_NAME", genreName)
                    putSerializable("EXTRA_DISPLAY_DATE", displayDate)
                    putString("EXTRA_ISBN", isbn)
                    putLong("EXTRA_KIND_ID", kindId)
                    putLong("EXTRA_LANGUAGE_ID", languageId)
                    putString("EXTRA_PUBLISHER_NAME", publisherName)
                    putSerializable("EXTRA_RELEASE_DATE", releaseDate)
                    putString("EXTRA_SERIES_NAME", seriesName)
                    putString("EXTRA_TITLE_NAME", title)
                    // A null availability type is still written, so the key is present even when
                    // no availability filter was given.
                    putSerializable("EXTRA_AVAILABILITY_TYPE", availabilityType)
                    putSerializable("EXTRA_LICENSE_TYPE", licenseType)
                }
            }

        @JvmStatic
        fun newTitleDetailsFragment(titleId: Long): TitleDetailsFragment =
            TitleDetailsFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_TITLE_ID", titleId)
                }
            }

        /**
         * Same single-kind flag as the id-based overload, but the Collection object goes under
         * "EXTRA_COLLECTION" instead of an id.
         */
        @JvmStatic
        fun newBrowseCollectionFragment(collection: Collection): GenericBrowseFragment =
            GenericBrowseFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_COLLECTION", collection)
                    putBoolean("EXTRA_IS_SINGLE_KIND", false)
                }
            }

        /**
         * Uses only the PPU license type; every other search field keeps its default, so the query
         * and all name filters are empty strings.
         */
        @JvmStatic
        fun fragmentForViewAllInstantTitles(): SearchResultsFragment =
            newSearchResultsFragment(licenseType = LicenseType.PPU)
    }
}
