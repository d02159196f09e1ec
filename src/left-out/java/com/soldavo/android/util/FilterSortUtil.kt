/*
 * Builds the filter-and-sort panel state as maps from FilterType to Filter, and turns a chosen set
 * of filters back into a SearchCriteria query. Default maps come from explicit arguments for
 * search, fixed option lists for recommended and favorite titles, or server Aggregation buckets in
 * generateNewFilters. The private Aggregation.to*Filter helpers each produce one Filter from a
 * bucket group, and the add* extension functions insert license, sort and availability filters
 * into a mutable map. generateNewFilters then carries a prior selection and expanded state into
 * the rebuilt map and prunes filters with no usable values. A Filter's choice is its selectedIndex
 * into values, where -1 means nothing chosen; toSearchCriteria reads that index back, and many
 * steps swallow any Throwable so a failing lookup just drops one filter.
 */
package com.soldavo.android.util

import android.content.Context

import com.soldavo.android.R
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.graphql.v2.Aggregation
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.graphql.v2.FilterValue
import com.soldavo.android.service.Framework

/**
 * Holds no fields; each function either returns a freshly built map or mutates the map it extends.
 */
object FilterSortUtil {

    /**
     * Builds pre-selected filters from explicit search arguments. Kind, language and the two dates
     * each become a single-value filter selected at index 0 through newSelectedFilter, so
     * toSearchCriteria later reads their key straight back. An id of 0 or below, DateRange.ALL,
     * LicenseType.NONE and Sort.NONE all mean that no entry is added. For example, kindId = 3 with
     * no label in filterLabels.kinds for 3 makes the !! throw, the empty catch swallows it, and
     * the map simply has no KIND entry.
     */
    fun getDefaultSelectedFiltersForSearch(
        filterLabels: FilterLabels,
        availability: AvailabilityType?,
        kindId: Long = 0L,
        languageId: Long = 0L,
        displayDate: DateRange = DateRange.ALL,
        releaseDate: DateRange = DateRange.ALL,
        licenseType: LicenseType = LicenseType.NONE,
        sort: Sort = Sort.NONE,
        displayFormatFilterOnly: Boolean = false,
        offlineFeaturesEnabled: Boolean = false,
        clOnly: Boolean = false
    ): Map<FilterType, Filter> {
        val selectedFilters = mutableMapOf<FilterType, Filter>()

        // KIND
        try {
            // Only positive ids create a filter; the try keeps a missing label from stopping the
            // language and date steps below.
            if (kindId > 0) {
                val filterType = FilterType.KIND
                // The key is the id as text so that toSearchCriteria can turn it back into a Long
                // with toLong.
                val newFilter = FilterSortUtil.newSelectedFilter(
                    filterName = Framework.getString(R.string.format_label),
                    type = filterType,
                    valueName = filterLabels.kinds[kindId]!!,
                    key = kindId.toString(),
                    selected = true
                )
                selectedFilters[filterType] = newFilter
            }
        } catch (t: Throwable) {
        }
        // LANGUAGE
        try {
            // Same rule as for kind: positive id and a known label, or no LANGUAGE entry at all.
            if (languageId > 0) {
                val filterType = FilterType.LANGUAGE
                val newFilter = FilterSortUtil.newSelectedFilter(
                    filterName = Framework.getString(R.string.language_label),
                    type = filterType,
                    valueName = filterLabels.languages[languageId]!!,
                    key = languageId.toString(),
                    selected = true
                )
                selectedFilters[filterType] = newFilter
            }
        } catch (t: Throwable) {
        }
        // DISPLAY DATE
        if (displayDate != DateRange.ALL) {
            val filterType = FilterType.DISPLAY_DATE
            // Date filters get a blank filter name and value label; the key holds the enum name
            // that toSearchCriteria resolves with DateRange.toDateRange.
            val newFilter = FilterSortUtil.newSelectedFilter(
                filterName = "",
                type = filterType,
                valueName = "",
                key = displayDate.name,
                selected = true
            )
            selectedFilters[filterType] = newFilter
        }
        // RELEASE DATE
        if (releaseDate != DateRange.ALL) {
            val filterType = FilterType.RELEASE_DATE
            val newFilter = FilterSortUtil.newSelectedFilter(
                filterName = "",
                type = filterType,
                valueName = "",
                key = releaseDate.name,
                selected = true
            )
            selectedFilters[filterType] = newFilter
        }
        // AVAILABILITY
        selectedFilters.addAvailabilityOptions(
            availabilityType = availability,
            offlineFeaturesEnabled = offlineFeaturesEnabled,
            displayFormatFilterOnly = displayFormatFilterOnly,
            clOnly = clOnly
        )
        // LICENSE
        if (licenseType != LicenseType.NONE) {
            // A license filter is only added when displayFormatFilterOnly and
            // offlineFeaturesEnabled are both true, so a non-NONE licenseType alone may still add
            // nothing.
            selectedFilters.addLicenseOptions(
                displayFormatFilterOnly = displayFormatFilterOnly,
                offlineFeaturesEnabled = offlineFeaturesEnabled,
                licenseType = licenseType
            )
        }
        // SORT
        if (sort != Sort.NONE) {
            // Builds the full sort list with the given sort selected, rather than a single-value
            // filter like kind or language.
            selectedFilters.addSortOptionsForSearchAndBrowse(sort)
        }
        // Returned through the read-only Map type; callers see the same entries that were added
        // above.
        return selectedFilters
    }

    /**
     * Gives recommended titles a single AVAILABILITY filter offering all titles, available now and
     * coming soon, with all titles selected.
     */
    fun getDefaultSelectedFiltersForRecommended(): Map<FilterType, Filter> {
        val selectedFilters = mutableMapOf<FilterType, Filter>()
        try {
            // Runs on Framework.instance so toFilterValue receives it for string lookup; any
            // failure there leaves the map empty.
            Framework.instance.run {
                val availability = AvailabilityType.ALL_TITLES
                val filterValues = mutableListOf(
                    availability.toFilterValue(this),
                    AvailabilityType.AVAILABLE_NOW.toFilterValue(this),
                    AvailabilityType.COMING_SOON.toFilterValue(this)
                )
                // ALL_TITLES is first in the list, so this finds index 0; the not-found fallback
                // is also 0.
                val index = filterValues.indexOfFirst { it.key.equals(availability.name, ignoreCase = true) }
                val filterType = FilterType.AVAILABILITY
                selectedFilters[filterType] = Filter(
                    name = "",
                    type = filterType,
                    values = filterValues,
                    selectedIndex = if (index != -1) index else 0,
                    isCustomFilter = false
                )
            }
        } catch (t: Throwable) {
        }
        return selectedFilters
    }

    /**
     * Puts an AVAILABILITY filter whose choices depend on the flags. With displayFormatFilterOnly
     * set and offline features off, it lists three values only when clOnly is true and otherwise
     * an empty list. In every other case it lists the three standard values, or every
     * AvailabilityType when clOnly is true. The empty-list case is still inserted;
     * generateNewFilters later removes filters that have no values. Any failure is swallowed and
     * leaves the map as it was.
     */
    fun MutableMap<FilterType, Filter>.addAvailabilityOptions(
        availabilityType: AvailabilityType?,
        displayFormatFilterOnly: Boolean,
        offlineFeaturesEnabled: Boolean,
        clOnly: Boolean
    ) = try {
        Framework.instance.run {
            val filterValues = mutableListOf<FilterValue>()
            // Example: displayFormatFilterOnly = true, offlineFeaturesEnabled = false gives
            // isVerbose = true; with clOnly = false no values are added at all.
            val isVerbose = displayFormatFilterOnly && !offlineFeaturesEnabled
            if (isVerbose) {
                if (clOnly) {
                    filterValues.add(AvailabilityType.ALL_TITLES.toFilterValue(this))
                    filterValues.add(AvailabilityType.TITLE_REQUEST.toFilterValue(this))
                    filterValues.add(AvailabilityType.ALL_HOOPLA_TITLES.toFilterValue(this))
                }
            } else {
                if (!clOnly) {
                    filterValues.add(AvailabilityType.ALL_TITLES.toFilterValue(this))
                    filterValues.add(AvailabilityType.AVAILABLE_NOW.toFilterValue(this))
                    filterValues.add(AvailabilityType.COMING_SOON.toFilterValue(this))
                } else {
                    // values() runs in declaration order, so the index chosen below follows the
                    // enum's order.
                    AvailabilityType.values().forEach {
                        filterValues.add(it.toFilterValue(this))
                    }
                }
            }
            val type = FilterType.AVAILABILITY
            // The selection matches availabilityType by name ignoring case and falls back to 0; a
            // null availabilityType matches no key, so index 0 is chosen.
            val newFilter = Filter(
                name = "",
                type = type,
                values = filterValues,
                selectedIndex = filterValues.indexOfFirst { filterValue ->
                    filterValue.key.equals(
                        availabilityType?.name,
                        ignoreCase = true
                    )
                }.let { if (it != -1) it else 0 },
                isCustomFilter = false
            )
            // put replaces any AVAILABILITY entry already in the map.
            put(type, newFilter)
        }
    } catch (t: Throwable) {
    }

    /**
     * Adds a LICENSE filter with two borrow types, but only when displayFormatFilterOnly and
     * offlineFeaturesEnabled are both true. PPU is at index 0 and EST at index 1, so licenseType
     * selects the matching index; any other value, including NONE, leaves -1 so nothing is
     * selected. Failed string lookups are swallowed and add nothing.
     */
    fun MutableMap<FilterType, Filter>.addLicenseOptions(
        displayFormatFilterOnly: Boolean,
        offlineFeaturesEnabled: Boolean,
        licenseType: LicenseType
    ) {
        if (displayFormatFilterOnly && offlineFeaturesEnabled) {
            try {
                Framework.applicationContext.apply {
                    val license = listOf(
                        FilterValue(
                            key = LicenseType.PPU.name,
                            name = getString(R.string.instant_borrow_label),
                            contentDescription = getString(R.string.instant_borrow_content_description),
                            enabled = true
                        ),
                        FilterValue(
                            key = LicenseType.EST.name,
                            name = getString(R.string.flex_borrow_label),
                            contentDescription = getString(R.string.flex_borrow_content_description),
                            enabled = true
                        )
                    )
                    val filterType = FilterType.LICENSE
                    // Inside apply, this is the application context, so the label is needed to
                    // write into the receiver map.
                    this@addLicenseOptions[filterType] = Filter(
                        name = getString(R.string.borrow_type_label),
                        type = filterType,
                        values = license,
                        selectedIndex = when (licenseType) {
                            // These indexes must follow the order of the license list built above.
                            LicenseType.PPU -> 0
                            LicenseType.EST -> 1
                            else -> -1
                        },
                        isCustomFilter = false
                    )
                }
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Merges explicit arguments with the selected values of the filter map into one
     * SearchCriteria. Explicit arguments pass straight through; the filter map only contributes
     * through the selected value of each filter. Example: a KIND filter whose selectedIndex 0
     * points at key "7" sets filterKindId to 7, while the kindId argument goes separately into
     * kindId.
     */
    fun toSearchCriteria(
        childrenOnly: Boolean = false,
        filters: Map<FilterType, Filter> = mapOf(),
        kindId: Long = 0L,
        languageId: Long = 0L,
        artistId: Long = 0L,
        publisherId: Long = 0L,
        seriesId: Long = 0L,
        subjectId: String = "",
        query: String = "",
        artistName: String = "",
        genreId: Long = 0L,
        genreName: String = "",
        isbn: String = "",
        publisherName: String = "",
        seriesName: String = "",
        title: String = "",
        collectionId: Long = 0L,
        comicType: ComicType = ComicType.ALL,
        includeUnavailable: Boolean = false,
        includeAdult: Boolean = false,
        page: Int = 1,
        pageSize: Int = 25
    ): SearchCriteria {
        // Starting values used for any filter that is absent, unselected or fails to parse.
        var releaseDate = DateRange.ALL
        var displayDate = DateRange.ALL
        var filterKindId = 0L
        var filterLanguageId = 0L
        var shortTitles = false
        var parentalAdvisory = false
        var audience = Audience.ALL
        var licenseType = LicenseType.NONE
        var sort = Sort.NONE
        var availabilityType = AvailabilityType.ALL_TITLES
        var rating = 0

        // Map order does not matter here because each filter type writes its own variable.
        for (filterType in filters.keys) {
            try {
                val filter = filters[filterType]!!
                // An index of -1 or lower means the user chose nothing, so the defaults stay.
                if (filter.selectedIndex <= -1) continue
                // An index past the end of values throws, and the outer catch skips that filter.
                val selectedKey = filter.values[filter.selectedIndex].key

                try {
                    // The inner catch keeps the default when a key fails to parse, for example
                    // "abc".toLong() or an AvailabilityType name that does not exist.
                    when (filterType) {
                        FilterType.KIND -> filterKindId = selectedKey.toLong()
                        FilterType.RELEASE_DATE -> releaseDate = DateRange.toDateRange(selectedKey)
                        FilterType.DISPLAY_DATE -> displayDate = DateRange.toDateRange(selectedKey)
                        FilterType.LANGUAGE -> filterLanguageId = selectedKey.toLong()
                        // For children, abridged and parental advisory the key is not read: any
                        // selection, even index 0 with key "0", turns the flag on.
                        FilterType.CHILDREN -> audience = Audience.CHILDREN
                        FilterType.ABRIDGED -> shortTitles = true
                        FilterType.PARENTAL_ADVISORY -> parentalAdvisory = true
                        FilterType.LICENSE -> licenseType = LicenseType.fromString(selectedKey)
                        FilterType.RATING -> rating = selectedKey.toInt()
                        FilterType.SORT -> sort = Sort.from(selectedKey)
                        // valueOf is case-sensitive, unlike the ignore-case match in
                        // addAvailabilityOptions; a key that differs only in case throws and
                        // ALL_TITLES stays.
                        FilterType.AVAILABILITY -> availabilityType = AvailabilityType.valueOf(selectedKey)
                        else -> {
                        }
                    }
                } catch (t: Throwable) {
                }

            } catch (t: Throwable) {
            }
        }

        // Applied after the loop so it overrides whatever audience the filters produced.
        if (childrenOnly) {
            // force children only
            audience = Audience.CHILDREN
        }

        // filterKindId and filterLanguageId come from the filter map, while kindId and languageId
        // come from the arguments; both pairs are sent.
        return SearchCriteria(
            keyword = query,
            genreId = genreId,
            artistName = artistName,
            genreName = genreName,
            isbn = isbn,
            languageId = languageId,
            artistId = artistId,
            publisherName = publisherName,
            subject = subjectId,
            filterKindId = filterKindId,
            filterLanguageId = filterLanguageId,
            kindId = kindId,
            publisherId = publisherId,
            releaseDate = releaseDate,
            displayDate = displayDate,
            seriesName = seriesName,
            collectionId = collectionId,
            rating = rating,
            seriesId = seriesId,
            title = title,
            abridged = shortTitles,
            audience = audience,
            parentalAdvisory = parentalAdvisory,
            includeAdult = includeAdult,
            includeUnavailable = includeUnavailable,
            comicType = comicType,
            availabilityType = availabilityType,
            licenseType = licenseType,
            pagination = SearchPagination(
                page = page,
                pageSize = pageSize
            ),
            sort = sort
        )
    }

    /**
     * Example: clOnly = false with displayFormatFilterOnly = true gives false; either clOnly =
     * true or displayFormatFilterOnly = false gives true.
     */
    fun isAvailabilityFilterVisible(
        clOnly: Boolean,
        displayFormatFilterOnly: Boolean
    ): Boolean {
        return clOnly || !displayFormatFilterOnly
    }

    /**
     * Builds the panel for favorite titles from fixed option lists instead of aggregation counts:
     * license (when both flags allow), a two-value availability filter, two date filters, the
     * FavoritesSort list and a children toggle. Unlike generateNewFilters, nothing is pruned
     * afterwards, so the date, sort and children entries are present whenever their steps succeed.
     */
    fun buildFiltersForFavoriteTitles(
        childrenOnly: Boolean,
        displayFormatFilterOnly: Boolean,
        offlineFeaturesEnabled: Boolean,
        clOnly: Boolean
    ): Map<FilterType, Filter> {
        val selectedFilters = mutableMapOf<FilterType, Filter>()
        // apply on Framework.instance lets toFilterValue receive it as this, while context is used
        // for the other strings.
        Framework.instance.apply {
            val context = applicationContext
            // LICENSE
            selectedFilters.addLicenseOptions(
                displayFormatFilterOnly = displayFormatFilterOnly,
                offlineFeaturesEnabled = offlineFeaturesEnabled,
                licenseType = LicenseType.NONE
            )
            // AVAILABILITY
            if (!displayFormatFilterOnly || offlineFeaturesEnabled || clOnly) {
                try {
                    // Added unless displayFormatFilterOnly is set with offline features off and
                    // clOnly false; all titles starts selected at index 0.
                    selectedFilters[FilterType.AVAILABILITY] = Filter(
                        name = "",
                        type = FilterType.AVAILABILITY,
                        values = mutableListOf(
                            AvailabilityType.ALL_TITLES.toFilterValue(this),
                            AvailabilityType.AVAILABLE_NOW.toFilterValue(this)
                        ),
                        selectedIndex = 0,
                        isCustomFilter = false
                    )
                } catch (t: Throwable) {
                }
            }
            // DISPLAY DATE FILTER
            val displayDateFilterType = FilterType.DISPLAY_DATE
            // The date filters are not inside a try, so a failing string lookup here propagates to
            // the caller.
            selectedFilters[displayDateFilterType] = buildDateRangeFilter(
                context = context,
                label = context.getString(R.string.date_added_label),
                type = displayDateFilterType
            )
            // RELEASE DATE FILTER
            val releaseDateFilterType = FilterType.RELEASE_DATE
            selectedFilters[releaseDateFilterType] = buildDateRangeFilter(
                context = context,
                label = context.getString(R.string.release_date_label),
                type = releaseDateFilterType
            )
            // SORT
            try {
                // NONE is looked up by name to find its index; if no value has that name, index 0
                // is used.
                val sort = FavoritesSort.NONE
                val values = FavoritesSort.values().map {
                    FilterValue(
                        key = it.name,
                        name = context.getString(it.getStringId()),
                        contentDescription = context.getString(R.string.sort_filter_value_content_description, context.getString(it.getStringId())),
                        enabled = true
                    )
                }

                val sortFilterType = FilterType.SORT
                // Only the sort filter is marked as a custom filter in this map.
                selectedFilters[sortFilterType] = Filter(
                    name = "",
                    type = sortFilterType,
                    values = values,
                    selectedIndex = values.indexOfFirst { it.key == sort.name }.let { if (it < 0) 0 else it },
                    isCustomFilter = true
                )
            } catch (t: Throwable) {
            }
            // CHILDREN
            if (!childrenOnly) {
                // A two-value toggle with nothing selected; choosing either value makes
                // toSearchCriteria set the children audience.
                selectedFilters[FilterType.CHILDREN] = Filter(
                    type = FilterType.CHILDREN,
                    values = mutableListOf(
                        FilterValue(key = "0", enabled = true),
                        FilterValue(key = "1", enabled = true)
                    ),
                    selectedIndex = -1,
                    name = context.getString(R.string.children_s_titles_only_label),
                    isCustomFilter = false
                )
            }
        }
        return selectedFilters
    }

    /**
     * Rebuilds the panel after a search result. Each known aggregation becomes a filter, then
     * license, sort and availability defaults are added. If old filters exist, a prior selection
     * and expanded state carry over per type. Finally filters with no values are removed,
     * abridged, children and parental advisory are dropped unless selected or holding exactly two
     * values, and children and parental advisory are always dropped when childrenOnly is true.
     */
    fun generateNewFilters(
        oldFilters: Map<FilterType, Filter>,
        aggregations: List<Aggregation>,
        filterLabels: FilterLabels,
        availability: AvailabilityType?,
        displayFormatFilterOnly: Boolean,
        offlineFeaturesEnabled: Boolean,
        clOnly: Boolean,
        childrenOnly: Boolean
    ): Map<FilterType, Filter> {
        val newFilters = mutableMapOf<FilterType, Filter>()
        for (aggregation in aggregations) {
            try {
                Framework.applicationContext.apply {
                    // Unrecognised names map to UNKNOWN and fall through the else branch; a later
                    // aggregation with the same name replaces the earlier filter.
                    val type = filterTypeFromAggregationName(aggregation.name)
                    when (type) {
                        FilterType.CHILDREN -> newFilters[type] = aggregation.toChildrensTitlesOnlyFilter()
                        FilterType.DISPLAY_DATE -> newFilters[type] = aggregation.toDateFilter(getString(R.string.date_added_label), type)
                        FilterType.RELEASE_DATE -> newFilters[type] = aggregation.toDateFilter(getString(R.string.release_date_label), type)
                        FilterType.KIND -> newFilters[type] = aggregation.toKindFilter(filterLabels)
                        FilterType.LANGUAGE -> newFilters[type] = aggregation.toLanguageFilter(filterLabels)
                        FilterType.PARENTAL_ADVISORY -> newFilters[type] = aggregation.toNonParentalAdvisoryFilter()
                        FilterType.RATING -> newFilters[type] = aggregation.toRatingFilter()
                        FilterType.ABRIDGED -> newFilters[type] = aggregation.toNonAbridgedFilter()
                        else -> {
                        }
                    }
                }
            } catch (t: Throwable) {
            }
        }
        // default items
        newFilters.addLicenseOptions(
            displayFormatFilterOnly = displayFormatFilterOnly,
            offlineFeaturesEnabled = offlineFeaturesEnabled,
            licenseType = LicenseType.NONE
        )
        // Called with Sort.NONE, so the NONE entry is selected, or index 0 if none matches.
        newFilters.addSortOptionsForSearchAndBrowse()
        newFilters.addAvailabilityOptions(
            availabilityType = availability,
            offlineFeaturesEnabled = offlineFeaturesEnabled,
            displayFormatFilterOnly = displayFormatFilterOnly,
            clOnly = clOnly
        )
        // we had some old filters, let's see if we should keep the old selection
        if (oldFilters.isNotEmpty()) {
            // Assigning to an existing key inside this loop only replaces its value; no keys are
            // added or removed while iterating.
            for (filterType in newFilters.keys) {
                try {
                    // A type missing from oldFilters throws here and is skipped, so the new filter
                    // keeps its defaults.
                    val oldFilter = oldFilters[filterType]!!
                    val newFilter = newFilters[filterType]!!
                    if (oldFilter.selectedIndex > -1) {
                        // this is the current user selection, keep it:
                        // - if the new filter was empty, copy it over wholesale
                        // - else, update the selected index to refer to a filter in
                        // the new list
                        if (newFilter.values.isEmpty()) {
                            // When the server returns no buckets, the old filter with its values
                            // is kept, so the pruning of empty filters below does not remove it.
                            newFilters[filterType] = oldFilter
                        } else {
                            // Custom filter types keep the old index; other types are reset to 0.
                            // Example: an old selection at index 2 stays 2 for a custom type and
                            // becomes 0 otherwise.
                            newFilter.selectedIndex = if (filterType.isCustomFilter()) oldFilter.selectedIndex else 0
                        }
                    }
                    // expand this filter if it was previously expanded or user selection exists
                    newFilter.expanded = oldFilter.selectedIndex > -1 || oldFilter.expanded
                } catch (t: Throwable) {
                }
            }
        }
        // remove all filters that have no values
        FilterType.values().forEach {
            // Loops over every FilterType rather than the map's keys, so removing entries does not
            // disturb iteration; types not in the map throw on !! and are ignored.
            try {
                val filter = newFilters[it]!!
                if (filter.values.isEmpty()) {
                    newFilters.remove(it)
                }
            } catch (t: Throwable) {
            }
        }
        // remove the short title filter if there is no selection and if it doesn't have 2 options
        try {
            val type = FilterType.ABRIDGED
            val filter = newFilters[type]!!
            // Kept if the user chose a value or there are exactly two values. Example: one bucket
            // and no selection removes it; two buckets keep it.
            if (filter.selectedIndex == -1 && filter.values.size != 2) {
                newFilters.remove(type)
            }
        } catch (t: Throwable) {
        }
        // remove children's and parental advisory titles if childrenOnly
        if (childrenOnly) {
            // Removed regardless of any selection; toSearchCriteria already forces the children
            // audience when childrenOnly is true.
            newFilters.remove(FilterType.CHILDREN)
            newFilters.remove(FilterType.PARENTAL_ADVISORY)
        } else {
            // remove the children's titles filter if there is no selection and if it doesn't have 2
            // options
            try {
                val type = FilterType.CHILDREN
                val filter = newFilters[type]!!
                // Same rule as abridged: kept only with a selection or exactly two values.
                if (filter.selectedIndex == -1 && filter.values.size != 2) {
                    newFilters.remove(type)
                }
            } catch (t: Throwable) {
            }
            // remove the parental advisory filter if there is no selection and if it doesn't have 2
            // options
            try {
                val type = FilterType.PARENTAL_ADVISORY
                val filter = newFilters[type]!!
                // Same rule again for parental advisory.
                if (filter.selectedIndex == -1 && filter.values.size != 2) {
                    newFilters.remove(type)
                }
            } catch (t: Throwable) {
            }
        }
        return newFilters
    }

    /**
     * Lists every DateRange except ALL in enum order, without counts and with nothing selected;
     * used where no aggregation counts exist.
     */
    private fun buildDateRangeFilter(context: Context, label: String, type: FilterType): Filter {
        val listOfValues = mutableListOf<FilterValue>()
        for (dateRange in DateRange.values()) {
            if (dateRange == DateRange.ALL) {
                continue
            }
            listOfValues.add(
                FilterValue(
                    key = dateRange.name,
                    name = context.getString(dateRange.getStringId()),
                    contentDescription = context.getString(dateRange.getContentDescriptionId()),
                    enabled = true
                )
            )
        }
        return Filter(
            name = label,
            type = type,
            values = listOfValues,
            selectedIndex = -1,
            isCustomFilter = false
        )
    }

    /**
     * Builds a date filter from buckets in the order the server sends them. A bucket is skipped if
     * its value is not an Int, its key is not an exact DateRange name, or it names ALL.
     */
    private fun Aggregation.toDateFilter(label: String, type: FilterType): Filter {
        return Framework.applicationContext.run {
            val listOfValues = mutableListOf<FilterValue>()
            for (bucket in buckets) {
                try {
                    // Parsed first so a non-numeric count skips the bucket before the key lookup.
                    val count = bucket.value.toInt()
                    val dateRange = DateRange.valueOf(bucket.key)
                    if (dateRange == DateRange.ALL) {
                        continue
                    }
                    listOfValues.add(dateRange.toFilterValue(this, count))
                } catch (t: Throwable) {
                }
            }
            Filter(
                name = label,
                type = type,
                values = listOfValues,
                selectedIndex = -1,
                isCustomFilter = false
            )
        }
    }

    /**
     * The key is the enum name, which addAvailabilityOptions matches ignoring case and
     * toSearchCriteria parses with valueOf.
     */
    private fun AvailabilityType.toFilterValue(framework: Framework) = FilterValue(
        key = name,
        name = framework.getString(getStringId()),
        contentDescription = framework.getString(getContentDescriptionId()),
        enabled = true
    )

    /**
     * Maps an aggregation field name to its filter type; any other name gives UNKNOWN, which
     * generateNewFilters ignores.
     */
    private fun filterTypeFromAggregationName(agg: String): FilterType {
        return when (agg) {
            "kindId" -> FilterType.KIND
            "languageId" -> FilterType.LANGUAGE
            "stars" -> FilterType.RATING
            "releaseDate" -> FilterType.RELEASE_DATE
            "parentalAdvisory" -> FilterType.PARENTAL_ADVISORY
            "children" -> FilterType.CHILDREN
            "abridged" -> FilterType.ABRIDGED
            "displayDate" -> FilterType.DISPLAY_DATE
            else -> {
                FilterType.UNKNOWN
            }
        }
    }

    /**
     * A bucket is skipped if its key is not a Long, its value is not an Int, or no label exists;
     * the count chooses between the singular and plural content description.
     */
    private fun Aggregation.toKindFilter(labels: FilterLabels): Filter {
        // For Kind filters, the aggregation key maps to a kind via the `labels` param above.
        // The value name is the concatenated string "<kind> (<count>)", e.g. "TV (139)".
        return Framework.applicationContext.run {
            val values = mutableListOf<FilterValue>()
            for (bucket in buckets) {
                try {
                    val count = bucket.value.toInt()
                    val kindLabel = labels.kinds[bucket.key.toLong()]!!
                    // The name uses the raw value text, while the content description uses the
                    // parsed count.
                    val name = "$kindLabel (${bucket.value})"
                    values.add(
                        FilterValue(
                            key = bucket.key,
                            name = name,
                            contentDescription = if (count == 1) {
                                getString(R.string.format_filter_content_description_single_count, kindLabel, count)
                            } else {
                                getString(R.string.format_filter_content_description, kindLabel, count)
                            },
                            enabled = true
                        )
                    )
                } catch (t: Throwable) {
                }
            }
            Filter(
                name = getString(R.string.format_label),
                type = FilterType.KIND,
                values = values,
                selectedIndex = -1,
                isCustomFilter = false
            )
        }
    }

    /**
     * Accepts only keys "1" through "5", each with its own label built from the raw count text.
     * Example: key "4" with value "12" uses the four-stars label with "12" and the plural
     * description, and is enabled because 12 > 0. Other keys get a blank name and are skipped; a
     * non-numeric value throws and skips the bucket.
     */
    private fun Aggregation.toRatingFilter(): Filter {
        val values = mutableListOf<FilterValue>()
        Framework.applicationContext.apply {
            for (bucket in buckets) {
                try {
                    val count = bucket.value.toInt()
                    val name: String
                    var contentDescription = ""
                    val key = bucket.key
                    when (key) {
                        "1" -> {
                            name = getString(
                                R.string.one_star_and_up_filter_label,
                                bucket.value
                            )
                            contentDescription = getString(
                                if (count == 1) R.string.one_star_and_up_filter_content_description_single_count else R.string.one_star_and_up_filter_content_description
                            )
                        }
                        "2" -> {
                            name = getString(
                                R.string.two_stars_and_up_filter_label,
                                bucket.value
                            )
                            contentDescription = getString(
                                if (count == 1) R.string.two_stars_and_up_filter_content_description_single_count else R.string.two_stars_and_up_filter_content_description
                            )
                        }
                        "3" -> {
                            name = getString(
                                R.string.three_stars_and_up_filter_label,
                                bucket.value
                            )
                            contentDescription =
                                getString(
                                    if (count == 1) R.string.three_stars_and_up_filter_content_description_single_count else R.string.three_stars_and_up_filter_content_description
                                )
                        }
                        "4" -> {
                            name = getString(
                                R.string.four_stars_and_up_filter_label,
                                bucket.value
                            )
                            contentDescription = getString(
                                if (count == 1) R.string.four_stars_and_up_filter_content_description_single_count else R.string.four_stars_and_up_filter_content_description
                            )
                        }
                        "5" -> {
                            name = getString(
                                R.string.five_stars_filter_label,
                                bucket.value
                            )
                            contentDescription = getString(
                                if (count == 1) R.string.five_stars_filter_content_description_single_count else R.string.five_stars_filter_content_description
                            )
                        }
                        else -> {
                            name = ""
                        }
                    }
                    // Drops keys outside "1" through "5", since only those branches set a
                    // non-blank name.
                    if (name.isBlank()) {
                        continue
                    }
                    values.add(
                        FilterValue(
                            key = bucket.key,
                            name = name,
                            contentDescription = contentDescription,
                            enabled = bucket.value.toInt() > 0
                        )
                    )
                } catch (t: Throwable) {
                }
            }
            // This return exits the whole function from inside apply.
            return Filter(
                type = FilterType.RATING,
                name = getString(R.string.patron_rating_label),
                values = values,
                selectedIndex = -1,
                isCustomFilter = false
            )
        }
    }

    /**
     * Example: count 0 gives a name like "<label> (0)", the plural count text with 0, and a
     * disabled value; count 1 uses the singular text.
     */
    private fun DateRange.toFilterValue(context: Context, count: Int) = FilterValue(
        key = this.name,
        name = "${context.getString(getStringId())} ($count)",
        contentDescription = context.getString(getContentDescriptionId()) + ". " +
                if (count == 1) {
                    context.getString(R.string.title_count_single)
                } else {
                    context.getString(R.string.title_count_multiple, count)
                },
        enabled = count > 0
    )

    /**
     * Values carry only the bucket key and an enabled flag, with no display name; the filter name
     * supplies the label. A bucket whose value is not an Int is skipped.
     */
    private fun Aggregation.toNonAbridgedFilter(): Filter {
        return Framework.instance.run {
            val values = mutableListOf<FilterValue>()
            // Qualified so buckets come from the Aggregation receiver rather than the run
            // receiver.
            for (bucket in this@toNonAbridgedFilter.buckets) {
                try {
                    values.add(
                        FilterValue(
                            key = bucket.key,
                            enabled = bucket.value.toInt() > 0
                        )
                    )
                } catch (t: Throwable) {
                }
            }
            Filter(
                type = FilterType.ABRIDGED,
                name = getString(R.string.exclude_abridged_titles_label),
                values = values,
                selectedIndex = -1,
                isCustomFilter = false
            )
        }
    }

    /**
     * Builds a one-value filter already selected at index 0 and marked custom; the selected
     * argument sets the value's enabled flag, not the selection.
     */
    private fun newSelectedFilter(
        filterName: String,
        type: FilterType,
        valueName: String,
        key: String,
        selected: Boolean = true
    ): Filter {
        return Filter(
            name = filterName,
            type = type,
            values = listOf(FilterValue(key = key, name = valueName, enabled = selected)),
            selectedIndex = 0,
            isCustomFilter = true
        )
    }

    /**
     * Same bucket handling as the abridged filter: key and enabled flag only, with non-Int values
     * skipped.
     */
    private fun Aggregation.toNonParentalAdvisoryFilter(): Filter {
        return Framework.instance.run {
            val values = mutableListOf<FilterValue>()
            for (bucket in buckets) {
                try {
                    values.add(
                        FilterValue(
                            key = bucket.key,
                            enabled = bucket.value.toInt() > 0
                        )
                    )
                } catch (t: Throwable) {
                }
            }
            Filter(
                type = FilterType.PARENTAL_ADVISORY,
                name = getString(R.string.exclude_pa_music_label),
                values = values,
                selectedIndex = -1,
                isCustomFilter = false
            )
        }
    }

    /**
     * Same bucket handling as abridged and parental advisory; generateNewFilters keeps it only
     * with a selection or exactly two values.
     */
    private fun Aggregation.toChildrensTitlesOnlyFilter(): Filter {
        val values = mutableListOf<FilterValue>()
        Framework.applicationContext.apply {
            for (bucket in buckets) {
                try {
                    values.add(
                        FilterValue(
                            key = bucket.key,
                            enabled = bucket.value.toInt() > 0
                        )
                    )
                } catch (t: Throwable) {
                }

            }
            // This return exits the whole function from inside apply.
            return Filter(
                type = FilterType.CHILDREN,
                name = getString(R.string.children_s_titles_only_label),
                values = values,
                selectedIndex = -1,
                isCustomFilter = false
            )
        }
    }

    /**
     * The count is not parsed here, so any value text is accepted; only a non-Long key or a
     * missing label skips the bucket, and every value is enabled.
     */
    private fun Aggregation.toLanguageFilter(labels: FilterLabels): Filter {
        // Similar to Kind, the name is the concatenated string "<language> (<count>)", e.g. "Dutch (28)".
        val values = mutableListOf<FilterValue>()
        for (bucket in this.buckets) {
            try {
                val name = "${labels.languages[bucket.key.toLong()]!!} (${bucket.value})"
                values.add(
                    FilterValue(
                        key = bucket.key,
                        name = name,
                        enabled = true
                    )
                )
            } catch (t: Throwable) {
            }
        }
        // The string lookup runs after the loop, so only this step needs Framework.instance.
        return Framework.instance.run {
            Filter(
                type = FilterType.LANGUAGE,
                name = getString(R.string.language),
                values = values,
                selectedIndex = -1,
                isCustomFilter = false
            )
        }
    }

    /**
     * Puts a SORT filter listing every Sort value in enum order, marked custom. The value whose
     * name matches sort is selected, else index 0, and the enabled flag applies to every value
     * alike. Any failure is swallowed and leaves the map unchanged.
     */
    fun MutableMap<FilterType, Filter>.addSortOptionsForSearchAndBrowse(
        sort: Sort = Sort.NONE,
        enabled: Boolean = true
    ) = try {
        Framework.applicationContext.run {
            // Each value's key is the enum name, which toSearchCriteria turns back into a Sort
            // with Sort.from.
            val values = Sort.values().map {
                FilterValue(
                    key = it.name,
                    name = getString(it.getStringId()),
                    contentDescription = getString(R.string.sort_filter_value_content_description, getString(it.getStringId())),
                    enabled = enabled
                )
            }

            val sortFilterType = FilterType.SORT
            put(
                sortFilterType, Filter(
                    name = "",
                    type = sortFilterType,
                    values = values,
                    selectedIndex = values.indexOfFirst { it.key == sort.name }.let { if (it < 0) 0 else it },
                    isCustomFilter = true
                )
            )
        }
    } catch (t: Throwable) {
    }

}
