/*
 * FragmentFactory serves as both a RecyclerView presenter and a placeholder fragment host, and its
 * companion builds configured fragments. As a presenter, `variant` picks the behaviour. Variant 6
 * shows curated-search intro text, 5 a chat prompt bubble and 3 a category label; any other value
 * shows the kids-mode banner. As a host it returns null for the activity and both toolbars, and
 * reports navigation calls to Bugsnag instead of acting on them. Each companion builder creates a
 * fragment and stores its inputs in an arguments Bundle under string keys, so a renamed key
 * changes what the fragment finds under that name.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.RecyclerView
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.OnErrorCallback
import com.google.android.material.imageview.ShapeableImageView
import com.soldavo.android.R
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.Subject
import com.soldavo.android.ui.widget.HeaderToolbar
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.CuratedSearch
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

// variant selects which presenter behaviour this instance provides; 0 is the uninitialized fragment host.
class FragmentFactory(
    val variant: Int
) : FragmentHost, ObjectAdapter.Presenter {

    /**
     * Every variant, including the else branch, yields a span of 1.
     */
    override fun getItemSpanSize(): Int {
        return when(variant) {
            6 -> 1
            5 -> 1
            3 -> 1
            else -> 1
        }
    }

    /**
     * The holder type chosen here for a variant is the type onBindViewHolder casts to for the same
     * variant, so both when blocks must keep the same variant cases.
     */
    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        when(variant) {
            6 -> {
                // variant 6 reuses CarouselViewHolder for the curated-search intro layout, and
                // binding fills its headerText and bodyText.
                return CarouselViewHolder(layoutInflater.inflate(R.layout.curated_search_intro_text, parent, false))
            }
            5 -> {
                // Must stay a ChatAssistantViewHolder, because variant 5 binding casts the holder
                // to that type and sets its message text.
                return ChatAssistantViewHolder(layoutInflater.inflate(R.layout.chat_assistant_user_bubble, parent, false))
            }
            3 -> {
                // The holder's textView is what variant 3 binding fills with the label.
                return CategoriesSearchResultsFragment.CategoryViewHolder(layoutInflater.inflate(R.layout.category_search_label, parent, false))
            }
            else -> {
                // variants 0 (INSTANCE) and 1 (KIDS_MODE_BANNER_PRESENTER) both land here, so the
                // banner is wrapped in a CarouselViewHolder.
                val view = layoutInflater.inflate(R.layout.kids_mode_banner, parent, false)
                // The image is loaded at creation time. The loader is given the drawable resource
                // first and the target view second, so the load call must come before into.
                val appCompatImageView = view.findViewById<ShapeableImageView>(R.id.kidsmode_banner)
                val imageLoader = Framework.imageLoader
                imageLoader.load(R.drawable.kidsmode_banner)
                imageLoader.into(appCompatImageView)
                return CarouselViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int, totalItems: Int) {
        // Other variants bind nothing, because the banner image is set once when the view is
        // created.
        when(variant) {
            6 -> {
                val carouselViewHolder = holder as CarouselViewHolder
                // A safe cast, so an item that is not an IntroText is skipped without an
                // exception, and the holder keeps whatever text it already had.
                val introText: CuratedSearch.IntroText? = item as? CuratedSearch.IntroText
                if (introText != null) {
                    "".let {
                        // A blank header hides headerText instead of setting empty text; the ?.
                        // calls skip any view the holder does not have.
                        if (it.isBlank()) {
                            carouselViewHolder.headerText?.visibility = View.GONE
                        } else {
                            carouselViewHolder.headerText?.text = it
                        }
                    }
                    // Body text is set whichever way the header branch went.
                    carouselViewHolder.bodyText?.text = introText.bodyText
                }
            }
            5 -> {
                // A hard cast: any item other than ChatMessage.Prompt throws ClassCastException
                // here, as does a holder from another variant on the next line.
                val prompt = item as ChatMessage.Prompt
                (holder as ChatAssistantViewHolder).message?.text = prompt.text
            }
            3 -> {
                // A hard cast: the item must be a ResultLabel, and the holder must come from
                // variant 3's onCreateViewHolder.
                val resultLabel = item as CategoriesSearchResultsFragment.ResultLabel
                (holder as CategoriesSearchResultsFragment.CategoryViewHolder).textView.text = resultLabel.label
            }
        }
    }

    // None of these presenters react to item selection.
    override fun onItemSelected(item: Any) {
    }

    /**
     * All three host getters return null, so callers must handle a missing activity, action bar
     * and header toolbar.
     */
    override fun getHostActivity(): Activity? = null

    override fun getHostToolbar(): ActionBar? = null

    override fun getHeaderToolbar(): HeaderToolbar? = null

    // Reports the call on an uninitialized host and does nothing else.
    override fun addFragment(fragment: BaseFragment): Boolean {
        // linkedMapOf keeps insertion order, so metadata is added as method first and then the
        // fragment's class name.
        val bugsnagParams = linkedMapOf<String, String?>("method" to "addFragment", "fragment" to fragment.javaClass.name)
        FrameworkServiceFactory.getInstance()
        // Every Throwable from getting the client or from notify is caught and dropped, so
        // reporting can never make addFragment fail.
        try {
            Bugsnag.getClient().notify(Throwable("UninitializedFragmentHost"),
                OnErrorCallback {
                    for ((key, value) in bugsnagParams) {
                        it.addMetadata("UninitializedFragmentHost", key, value)
                    }
                    true
                })
        } catch (t: Throwable) {
        }
        // Always false, telling the caller that no fragment was added.
        return false
    }

    // Reports the call on an uninitialized host and does nothing else.
    override fun popBackStack() {
        // Same reporting as addFragment, but the metadata holds only the method name, because
        // there is no fragment to describe.
        val bugsnagParams = linkedMapOf<String, String?>("method" to "popBackStack")
        FrameworkServiceFactory.getInstance()
        try {
            Bugsnag.getClient().notify(Throwable("UninitializedFragmentHost"),
                OnErrorCallback {
                    for ((key, value) in bugsnagParams) {
                        it.addMetadata("UninitializedFragmentHost", key, value)
                    }
                    true
                })
        } catch (t: Throwable) {
        }
    }

    /**
     * Holds the two shared presenter instances and the fragment builders. Each builder sets
     * arguments inside apply, before returning, so the fragment already carries its Bundle when
     * the caller receives it.
     */
    companion object {

        /**
         * variant 0 makes this the uninitialized host; its navigation calls only report to
         * Bugsnag.
         */
        @JvmField
        val INSTANCE = FragmentFactory(0)

        /**
         * variant 1 has no case of its own in any when, so it takes the else branches.
         */
        @JvmField
        val KIDS_MODE_BANNER_PRESENTER = FragmentFactory(1)

        /**
         * Passes the collection by id. The overload below passes the whole Collection object. Both
         * mark the browse as not single-kind.
         */
        @JvmStatic
        fun newBrowseCollectionFragment(collectionId: Long): GenericBrowseFragment =
            GenericBrowseFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_COLLECTION_ID", collectionId)
                    putBoolean("EXTRA_IS_SINGLE_KIND", false)
                }
            }

        /**
         * The Collection is stored with putSerializable, so it must be Serializable.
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
         * genre may be null, and EXTRA_SORT_OPTION is written with a null value. Both keys are
         * therefore present in the Bundle even when they hold null.
         */
        @JvmStatic
        fun newBrowseGenreFragment(genre: Genre?): GenericBrowseFragment =
            GenericBrowseFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_GENRE", genre)
                    putBoolean("EXTRA_IS_SINGLE_KIND", true)
                    putSerializable("EXTRA_SORT_OPTION", null)
                }
            }

        /**
         * Takes a genre id and an optional sort instead of a Genre object; a null sortOption is
         * stored as a null value.
         */
        @JvmStatic
        fun newBrowseGenreFragment(
            id: Long,
            sortOption: Sort?
        ): GenericBrowseFragment =
            GenericBrowseFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_GENRE_ID", id)
                    putBoolean("EXTRA_IS_SINGLE_KIND", true)
                    putSerializable("EXTRA_SORT_OPTION", sortOption)
                }
            }

        /**
         * subjectId and label may be null and are stored as null strings. kindId is always
         * written.
         */
        @JvmStatic
        fun newBrowseSubjectFragment(kindId: Long, subjectId: String?, label: String?): GenericBrowseFragment =
            GenericBrowseFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_SUBJECT_ID", subjectId)
                    putString("EXTRA_LABEL", label)
                    putBoolean("EXTRA_IS_SINGLE_KIND", true)
                    putSerializable("EXTRA_SORT_OPTION", null)
                    putLong("EXTRA_KIND_ID", kindId)
                }
            }

        /**
         * The kids_mode preference is read each time this runs and picks the fragment class. For
         * example, kids_mode true gives KidsModeBrowseKindFragment and false gives
         * BrowseKindMoreTitlesFragment. Both get the same arguments, with
         * EXTRA_IS_BRANDED_TOOLBAR_CONFIG always false.
         */
        @JvmStatic
        fun newBrowseKindMoreTitlesFragment(
            kind: Kind,
            isPopular: Boolean = false,
            isFeatured: Boolean = false,
            licenseType: LicenseType = LicenseType.NONE,
            availabilityType: AvailabilityType = AvailabilityType.ALL_TITLES
        ): BaseFragment =
            if (Framework.instance.userPreferencesDataStore
                    .internalGetBooleanValueForColumn("kids_mode")) {
                KidsModeBrowseKindFragment()
            }else{
                BrowseKindMoreTitlesFragment()
            }.apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_KIND", kind)
                    putBoolean("EXTRA_IS_POPULAR", isPopular)
                    putBoolean("EXTRA_IS_FEATURED", isFeatured)
                    putSerializable("EXTRA_LICENSE_TYPE", licenseType)
                    putSerializable("EXTRA_AVAILABILITY_TYPE", availabilityType)
                    putBoolean("EXTRA_IS_BRANDED_TOOLBAR_CONFIG", false)
                }
            }

        fun newBrowseComicTitlesFragment(
            kindId: Long,
            publisherId: Long = -1,
            imprintId: Long = -1,
            seriesId: Long = -1,
            comicType: ComicType = ComicType.ALL,
            sort: Sort = Sort.NONE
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
         * Stores only the publisher id and kind id.
         */
        @JvmStatic
        fun newBrowsePublisherFragment(publisherId: Long, kindId: Long): BrowsePublisherFragment =
            BrowsePublisherFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_PUBLISHER_ID", publisherId)
                    putLong("EXTRA_KIND_ID", kindId)
                }
            }

        /**
         * Marks the browse as single-kind alongside the series id.
         */
        @JvmStatic
        fun newBrowseSeriesFragment(seriesId: Long): BrowseSeriesFragment =
            BrowseSeriesFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("EXTRA_IS_SINGLE_KIND", true)
                    putLong("EXTRA_SERIES_ID", seriesId)
                }
            }

        /**
         * The Genre is stored whole with putSerializable.
         */
        @JvmStatic
        fun newBrowseSubGenresFragment(genre: Genre): BrowseSubGenreFragment =
            BrowseSubGenreFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_GENRE", genre)
                }
            }

        /**
         * Kids mode applies only when the fragment is not branded. kids_mode true with
         * isBrandedToolbarConfig false gives KidsModeBrowseKindFragment; isBrandedToolbarConfig
         * true always gives BrandedHomeFragment. kind may be null and is stored as null.
         */
        @JvmStatic
        fun newHomeFragmentFromKind(kind: Kind?, isBrandedToolbarConfig: Boolean): BaseFragment =
            if (Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode") && !isBrandedToolbarConfig) {
                KidsModeBrowseKindFragment()
            }else{
                BrandedHomeFragment()
            }.apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_KIND", kind)
                    putBoolean("EXTRA_IS_BRANDED_TOOLBAR_CONFIG", isBrandedToolbarConfig)
                }
            }

        /**
         * Every key is written, so unused filters arrive as their defaults (empty strings, 0L ids,
         * DateRange.ALL) rather than as missing keys. availabilityType alone defaults to null.
         */
        @JvmStatic
        fun newSearchResultsFragment(query: String = "",
                                     artistName: String = "",
                                     genreName: String = "",
                                     displayDate: DateRange = DateRange.ALL,
                                     isbn: String = "",
                                     kindId: Long = 0L,
                                     languageId: Long = 0L,
                                     publisherName: String = "",
                                     releaseDate: DateRange = DateRange.ALL,
                                     seriesName: String = "",
                                     title: String = "",
                                     availabilityType: AvailabilityType? = null,
                                     licenseType: LicenseType = LicenseType.NONE): SearchResultsFragment =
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
                    putSerializable("EXTRA_AVAILABILITY_TYPE", availabilityType)
                    putSerializable("EXTRA_LICENSE_TYPE", licenseType)
                }
            }

        /**
         * Stores the query text and kind id; the results are shown through variant 3's
         * CategoryViewHolder.
         */
        @JvmStatic
        fun newCategoriesSearchResultsFragment(kindId: Long, query: String): CategoriesSearchResultsFragment =
            CategoriesSearchResultsFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_QUERY", query)
                    putLong("EXTRA_KIND_ID", kindId)
                }
            }

        /**
         * Only the artist id is passed.
         */
        @JvmStatic
        fun newArtistDetailFragment(artistId: Long): ArtistDetailsFragment =
            ArtistDetailsFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_ARTIST_ID", artistId)
                }
            }

        /**
         * The Subject is serialized whole along with the kind id.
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
         * deepLinkUrl is non-null here and is stored under EXTRA_URL next to the title id.
         */
        @JvmStatic
        fun newTitleDetailsFragment(titleId: Long, deepLinkUrl: String): TitleDetailsFragment =
            TitleDetailsFragment().apply {
                arguments = Bundle().apply {
                    putLong("EXTRA_TITLE_ID", titleId)
                    putString("EXTRA_URL", deepLinkUrl)
                }
            }

        /**
         * The four builders from here on create the same fragment class and differ only in the int
         * stored under EXTRA_SELECTED_TAB.
         */
        @JvmStatic
        fun newMyHooplaFragment(): BrandedMyHooplaFragment =
            BrandedMyHooplaFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_SELECTED_TAB", -1)
                }
            }

        /**
         * Stores 3 under EXTRA_SELECTED_TAB.
         */
        @JvmStatic
        fun newMyHooplaFragmentRequestsTabSelected(): BrandedMyHooplaFragment =
            BrandedMyHooplaFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_SELECTED_TAB", 3)
                }
            }

        /**
         * Stores 2 under EXTRA_SELECTED_TAB.
         */
        @JvmStatic
        fun newMyHooplaFragmentHoldsTabSelected(): BrandedMyHooplaFragment =
            BrandedMyHooplaFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_SELECTED_TAB", 2)
                }
            }

        /**
         * Stores 4 under EXTRA_SELECTED_TAB.
         */
        @JvmStatic
        fun newBorrowingHistoryFragment(): BrandedMyHooplaFragment =
            BrandedMyHooplaFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_SELECTED_TAB", 4)
                }
            }

        /**
         * Delegates with legacyWebClient true, so the one-argument form always asks for the legacy
         * client.
         */
        @JvmStatic
        fun newDisplayHelpPageFragment(type: HelpDocType): DisplayHelpPageFragment =
            newDisplayHelpPageFragment(type, true)

        /**
         * Stores the help document type and the client flag as given.
         */
        @JvmStatic
        fun newDisplayHelpPageFragment(type: HelpDocType, legacyWebClient: Boolean): DisplayHelpPageFragment =
            DisplayHelpPageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_HELP_DOC_TYPE", type)
                    putBoolean("EXTRA_LEGACY_WEB_CLIENT", legacyWebClient)
                }
            }

        /**
         * Only the policy type is passed.
         */
        @JvmStatic
        fun newDisplayPolicyFragment(type: PolicyType): DisplayPolicyFragment =
            DisplayPolicyFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EXTRA_POLICY_TYPE", type)
                }
            }

        /**
         * Sets only licenseType to PPU; every other field takes the defaults of
         * newSearchResultsFragment, for example query "" and kindId 0L.
         */
        @JvmStatic
        fun fragmentForViewAllInstantTitles(): SearchResultsFragment =
            newSearchResultsFragment(licenseType = LicenseType.PPU)
    }
}
