/*
 * Decrypts AES-encrypted byte arrays and, in the companion object, turns search aggregations and
 * user selections into ordered maps from FilterType to Filter, and those maps back into request
 * criteria. generateNewFilters is the central path: it converts each aggregation with a to*Filter
 * helper, appends license, sort and availability options, carries selections over from the
 * previous map, and then prunes empty or unusable filters. toSearchCriteria and
 * toCuratedBingePassContentCriteria read back each filter's selectedIndex, where -1 means nothing
 * is selected. The getDefault* and build* methods seed the maps for particular screens. Most steps
 * catch every Throwable, so one bad bucket, label or key drops only that entry or leaves a default
 * in place.
 */
package com.soldavo.android.util

import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.BingePassBundleSort
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.CuratedBingePassContentCriteria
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
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import java.security.MessageDigest
import java.util.Arrays

/**
 * Holds two instance decrypt methods. The filter helpers sit in the companion object and need no
 * instance.
 */
class AESCryptoUtil {

@Throws(
    NoSuchAlgorithmException::class,
    NoSuchPaddingException::class,
    InvalidKeyException::class,
    IllegalBlockSizeException::class,
    InvalidAlgorithmParameterException::class,
    BadPaddingException::class,
    UnsupportedEncodingException::class
)
/**
 * Decrypts AES/CBC data whose IV comes from a string. At most the first 16 characters are UTF-8
 * encoded into a 16-byte buffer. For example, iv "abc" gives three bytes followed by thirteen zero
 * bytes. If those characters encode to more than 16 bytes, put throws BufferOverflowException.
 */
fun decrypt(data: ByteArray, spec: SecretKeySpec, iv: String): ByteArray {
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

    // allocate zero-fills the buffer, and array() returns all 16 bytes whatever the write
    // position. Short IVs therefore come out zero-padded to the block size.
    val paddedIV = ByteBuffer.allocate(16)
    paddedIV.put((if (iv.length > 16) iv.substring(0, 16) else iv).toByteArray(charset("UTF8")))

    // AES/CBC needs a 16-byte IV, which the fixed buffer always supplies. The key length in spec
    // decides the AES variant.
    cipher.init(Cipher.DECRYPT_MODE, spec, IvParameterSpec(paddedIV.array()))
    // doFinal removes the PKCS5 padding. A wrong key or IV usually surfaces here as
    // BadPaddingException, which is declared in @Throws.
    return cipher.doFinal(data)
}

/**
 * Decrypts data with an AES key made from the first 128 bits of the SHA-1 digest of secret.
 */
fun decrypt(cipherText: ByteArray, secret: ByteArray): ByteArray {
    // SHA-1 always returns 20 bytes, so a secret of any length maps to a digest that can be cut to
    // a 16-byte key.
    val digest = MessageDigest.getInstance("SHA-1")
    val digestBytes = digest.digest(secret)
    // truncate digest to 128 bits
    val truncatedDigestBytes = Arrays.copyOf(digestBytes, 16)
    val drmSecretKey = SecretKeySpec(truncatedDigestBytes, "AES")

    // The transformation names only the algorithm, so the mode and padding are the provider's
    // defaults, and init is given no IV.
    val cipher = Cipher.getInstance("AES")
    cipher.init(Cipher.DECRYPT_MODE, drmSecretKey)
    return cipher.doFinal(cipherText)
}

/**
 * Stateless helpers. Those that read strings take their context from Framework, so they need the
 * application to be set up.
 */
companion object {

/**
 * Builds a SearchCriteria from explicit ids and names plus the selected values of the filters map.
 * A filter type that has no selection leaves its field at the default declared below. childrenOnly
 * overrides whatever audience the filters chose.
 */
fun toSearchCriteria(
    childrenOnly: Boolean,
    filters: Map<FilterType, Filter>,
    seriesId: Long = 0,
    genreId: Long = 0,
    collectionId: Long = 0,
    publisherId: Long = 0,
    authorId: Long = 0,
    subjectId: String = "",
    query: String = "",
    artistName: String = "",
    artistId: Long = 0,
    genreName: String = "",
    isbn: String = "",
    publisherName: String = "",
    seriesName: String = "",
    title: String = "",
    contributorId: Long = 0,
    comicType: ComicType = ComicType.ALL,
    deleted: Boolean = false,
    hidden: Boolean = false,
    selectedPage: Int,
    pageSize: Int
): SearchCriteria {
    // Defaults used when the matching filter is absent, unselected or fails to parse.
    var releaseDateRange: DateRange = DateRange.ALL
    var displayDateRange: DateRange = DateRange.ALL
    var audience: Audience = Audience.ALL
    var abridged: Boolean = false
    var parentalAdvisory: Boolean = false
    var rating: Int = 0
    var languageId: Long = 0
    var license: LicenseType = LicenseType.NONE
    var sort: Sort = Sort.NONE
    var availability: AvailabilityType = AvailabilityType.ALL_TITLES
    var kindId: Long = 0

    // Each filter type writes its own variable, so the map's iteration order does not change the
    // result.
    for (type in filters.keys) {
        try {
            // Any exception inside this block skips just this filter. An out-of-range index, a
            // non-numeric key or an unknown enum name all end here. For example, a KIND key "abc"
            // makes toLong throw, so kindId stays 0.
            val filter: Filter = filters[type]!!
            val selectedIndex: Int = filter.selectedIndex
            // A selectedIndex of -1 means the user picked nothing, so the field keeps its default.
            if (selectedIndex > -1) {
                val key: String = filter.values[selectedIndex].key
                when (type) {
                    // ABRIDGED, CHILDREN and PARENTAL_ADVISORY only check that some value is
                    // selected. The key itself is not used.
                    FilterType.ABRIDGED -> abridged = true
                    // valueOf throws on a name that is not an AvailabilityType, and the outer
                    // catch then leaves ALL_TITLES.
                    FilterType.AVAILABILITY -> availability = AvailabilityType.valueOf(key)
                    FilterType.CHILDREN -> audience = Audience.CHILDREN
                    FilterType.DISPLAY_DATE -> displayDateRange = DateRange.toDateRange(key)
                    // KIND and LANGUAGE keys are numeric ids here.
                    // toCuratedBingePassContentCriteria instead reads KIND keys as KindName names.
                    FilterType.KIND -> kindId = key.toLong()
                    FilterType.LANGUAGE -> languageId = key.toLong()
                    FilterType.LICENSE -> license = LicenseType.fromString(key)
                    FilterType.PARENTAL_ADVISORY -> parentalAdvisory = true
                    FilterType.RATING -> rating = key.toInt()
                    FilterType.RELEASE_DATE -> releaseDateRange = DateRange.toDateRange(key)
                    FilterType.SORT -> {
                        try {
                            // An unknown sort name is caught locally and falls back to Sort.NONE.
                            sort = Sort.valueOf(key)
                        } catch (ignored: Throwable) {
                            sort =
                                Sort.NONE
                        }
                    }
                    // UNKNOWN filters carry nothing to send.
                    FilterType.UNKNOWN -> {
                    }
                }
            }
        } catch (ignored: Throwable) {}
    }

    // Pagination is built from the caller's page and size. The PARENTAL_ADVISORY selection becomes
    // excludeParentalAdvisory, and childrenOnly forces Audience.CHILDREN.
    return SearchCriteria(
        q = query,
        artistId = artistId,
        artistName = artistName,
        genreName = genreName,
        genreId = genreId,
        displayDate = displayDateRange,
        collectionId = collectionId,
        subjectId = subjectId,
        isbn = isbn,
        kindId = kindId,
        languageId = languageId,
        publisherId = publisherId,
        publisherName = publisherName,
        releaseDate = releaseDateRange,
        seriesId = seriesId,
        seriesName = seriesName,
        contributorId = contributorId,
        stars = rating,
        authorId = authorId,
        title = title,
        abridged = abridged,
        audience = if (childrenOnly) Audience.CHILDREN else audience,
        excludeParentalAdvisory = parentalAdvisory,
        hidden = hidden,
        deleted = deleted,
        comicType = comicType,
        availability = availability,
        licenseType = license,
        pagination = SearchPagination(selectedPage, pageSize),
        sort = sort
    )
}

/**
 * Builds criteria for one curated bundle. Only the DISPLAY_DATE, KIND, RELEASE_DATE and SORT
 * selections are read, and the page size is fixed at 25.
 */
fun toCuratedBingePassContentCriteria(
    childrenOnly: Boolean,
    curatedBundleId: Long,
    filters: Map<FilterType, Filter>,
    query: String,
    selectedPage: Int
): CuratedBingePassContentCriteria {
    // These defaults hold when no filter of that type is selected or its key fails to parse.
    var releaseDateRange: DateRange = DateRange.ALL
    var displayDateRange: DateRange = DateRange.ALL
    // kind stays null unless a KIND value is selected and names a KindName constant.
    var kind: KindName? = null
    var sort: BingePassBundleSort = BingePassBundleSort.A_Z
    // audience never changes from ALL in this method. Only childrenOnly can replace it in the
    // result.
    val audience = Audience.ALL

    for (type in filters.keys) {
        try {
            val filter: Filter = filters[type]!!
            val selectedIndex: Int = filter.selectedIndex
            if (selectedIndex > -1) {
                when (type) {
                    FilterType.DISPLAY_DATE -> {
                        displayDateRange = DateRange.toDateRange(filter.values[selectedIndex].key)
                    }
                    FilterType.KIND -> {
                        // The key must be a KindName constant name. That matches the KIND values
                        // that getDefaultFiltersForBingePassBundle keys by kind.name.
                        kind = KindName.valueOf(filter.values[selectedIndex].key)
                    }
                    FilterType.RELEASE_DATE -> {
                        releaseDateRange = DateRange.toDateRange(filter.values[selectedIndex].key)
                    }
                    FilterType.SORT -> {
                        try {
                            // An unrecognised sort name falls back to A_Z, the same as the
                            // default.
                            sort = BingePassBundleSort.valueOf(filter.values[selectedIndex].key)
                        } catch (ignored: Throwable) {
                            sort = BingePassBundleSort.A_Z
                        }
                    }
                    else -> {
                    }
                }
            }
        } catch (ignored: Throwable) {}
    }

    // The curated bundle id becomes bingePassId, and pagination always uses 25 items per page.
    return CuratedBingePassContentCriteria(
        audience = if (childrenOnly) Audience.CHILDREN else audience,
        bingePassId = curatedBundleId,
        displayDateRange = displayDateRange,
        kindName = kind,
        pagination = SearchPagination(selectedPage, 25),
        q = query,
        releaseDateRange = releaseDateRange,
        sort = sort
    )
}

/**
 * Builds the CHILDREN toggle filter with one value per bucket and no value labels. A value is
 * enabled only when its count is above zero, and nothing starts selected.
 */
fun toChildrensTitlesOnlyFilter(aggregation: Aggregation): Filter {
    val values: ArrayList<FilterValue> = ArrayList()

    val app: App = Framework.applicationContext

    for (bucket in aggregation.buckets) {
        try {
            val key: String = bucket.key
            // If the count conversion throws, that bucket is skipped and the filter simply has
            // fewer values.
            val value: Int = bucket.value.toInt()
            values.add(
                FilterValue(
                    key = key,
                    enabled = value > 0
                )
            )
        } catch (ignored: Throwable) {}
    }

    // An unselected filter with anything other than two values is later removed by
    // generateNewFilters.
    return Filter(
        label = app.getString(R.string.children_s_titles_only_label),
        type = FilterType.CHILDREN,
        values = values,
        selectedIndex = -1,
        mandatory = false
    )
}

/**
 * Builds a date filter from buckets whose keys are DateRange names. ALL is never offered, and
 * buckets with unknown names or unreadable counts are skipped.
 */
fun toDateFilter(aggregation: Aggregation, label: String, type: FilterType): Filter {
    val app: App = Framework.applicationContext

    val values: ArrayList<FilterValue> = arrayListOf()

    for (bucket in aggregation.buckets) {
        try {
            val count: Int = bucket.value.toInt()
            // valueOf throws for keys that are not DateRange names, and the catch drops that
            // bucket.
            val range: DateRange = DateRange.valueOf(bucket.key)
            if (range != DateRange.ALL) {
                // Uses the DateRange overload, which puts the count into both the label and the
                // spoken description.
                values.add(toFilterValue(range, app, count))
            }
        } catch (ignored: Throwable) {}
    }

    return Filter(label = label, type = type, values = values, selectedIndex = -1, mandatory = false)
}

/**
 * Builds the KIND filter, labelling each value with the kind name from labels plus the raw bucket
 * count. For example, key "5" with label "Movies" and value 12 gives "Movies (12)". Every value is
 * enabled, even those with a zero count.
 */
fun toKindFilter(aggregation: Aggregation, labels: FilterLabels): Filter {
    val app: App = Framework.applicationContext

    val values: ArrayList<FilterValue> = ArrayList()
    var key: String
    var count: Int

    for (bucket in aggregation.buckets) {
        try {
            // A key missing from labels.kinds makes the !! below throw, so that bucket is left out
            // of the filter rather than shown unlabelled.
            key = bucket.key
            count = bucket.value.toInt()
            values.add(
                FilterValue(
                    key = key,
                    label = "${labels.kinds[key]!!} (${bucket.value})",
                    contentDescription = if (count == 1) {
                        // The description is formatted with the kind label, and uses the singular
                        // string only for a count of exactly 1.
                        app.getString(R.string.format_filter_content_description_single_count, labels.kinds[key], count)
                    } else app.getString(R.string.format_filter_content_description, labels.kinds[key], count),
                    enabled = true
                )
            )
        } catch (ignored: Throwable) {}
    }

    // The KIND filter starts unselected. generateNewFilters may later copy over a previous
    // selection.
    return Filter(
        label = app.getString(R.string.format_label),
        type = FilterType.KIND,
        values = values,
        selectedIndex = -1,
        mandatory = false
    )
}

/**
 * Builds the ABRIDGED toggle filter in the same shape as the children filter: one unlabelled value
 * per bucket, enabled when its count is positive.
 */
fun toNonAbridgedFilter(aggregation: Aggregation): Filter {
    val values: ArrayList<FilterValue> = ArrayList()

    for (bucket in aggregation.buckets) {
        try {
            val key: String = bucket.key
            val value: Int = bucket.value.toInt()
            values.add(
                FilterValue(
                    key = key,
                    enabled = value > 0
                )
            )
        } catch (ignored: Throwable) {}
    }

    // As with CHILDREN, generateNewFilters keeps this filter unselected only when it has exactly
    // two values.
    return Filter(
        label = Framework.getString(R.string.exclude_abridged_titles_label),
        type = FilterType.ABRIDGED,
        values = values,
        selectedIndex = -1,
        mandatory = false
    )
}

/**
 * Builds the PARENTAL_ADVISORY toggle filter from buckets, following the same rules as the
 * abridged filter.
 */
fun toNonParentalAdvisoryFilter(aggregation: Aggregation): Filter {
    val values: ArrayList<FilterValue> = ArrayList()

    for (bucket in aggregation.buckets) {
        try {
            val key: String = bucket.key
            val value: Int = bucket.value.toInt()
            values.add(
                FilterValue(
                    key = key,
                    enabled = value > 0
                )
            )
        } catch (ignored: Throwable) {}
    }

    return Filter(
        label = Framework.getString(R.string.exclude_pa_music_label),
        type = FilterType.PARENTAL_ADVISORY,
        values = values,
        selectedIndex = -1,
        mandatory = false
    )
}

/**
 * Converts an availability option into a filter value keyed by its enum name, with label and
 * description taken from the type's string ids. The value is always enabled.
 */
fun toFilterValue(type: AvailabilityType, framework: Framework): FilterValue {
    return FilterValue(
        type.name,
        Framework.getString(type.stringId),
        Framework.getString(type.contentDescriptionId),
        true
    )
}

/**
 * Writes an AVAILABILITY filter into filters, replacing any existing one. The options offered
 * depend on the three flags, and the selection is the position of defaultOption, or 0 when it is
 * not offered. Any failure leaves the map untouched.
 */
fun addAvailabilityOptions(
    filters: LinkedHashMap<FilterType, Filter>,
    defaultOption: AvailabilityType,
    enabledSEC: Boolean,
    enabledIA: Boolean,
    showAvailabilityFilters: Boolean
) {
    try {
        val framework: Framework = Framework.instance

        // fullyExpanded holds only when enabledSEC is true and enabledIA is false.
        val fullyExpanded: Boolean = enabledSEC && !enabledIA
        val values: ArrayList<FilterValue> = ArrayList()

        // With fullyExpanded, three fixed options appear when showAvailabilityFilters is true, and
        // an empty list results when it is false.
        if (fullyExpanded) {
            if (showAvailabilityFilters) {
                values.add(
                    toFilterValue(
                        AvailabilityType.ALL_TITLES,
                        framework
                    )
                )
                values.add(
                    toFilterValue(
                        AvailabilityType.TITLE_REQUEST,
                        framework
                    )
                )
                values.add(
                    toFilterValue(
                        AvailabilityType.ALL_HOOPLA_TITLES,
                        framework
                    )
                )
            }
        } else {
            // Without fullyExpanded, a false showAvailabilityFilters yields the three basic
            // options, while a true value lists every AvailabilityType constant.
            if (!showAvailabilityFilters) {
                values.add(
                    toFilterValue(
                        AvailabilityType.ALL_TITLES,
                        framework
                    )
                )
                values.add(
                    toFilterValue(
                        AvailabilityType.AVAILABLE_NOW,
                        framework
                    )
                )
                values.add(
                    toFilterValue(
                        AvailabilityType.COMING_SOON,
                        framework
                    )
                )
            } else {
                for (type in AvailabilityType.values()) {
                    values.add(
                        toFilterValue(
                            type,
                            framework
                        )
                    )
                }
            }
        }

        // Matches by name, ignoring case. For example, defaultOption AVAILABLE_NOW against the
        // ALL_TITLES, AVAILABLE_NOW, COMING_SOON list gives index 1.
        var index: Int = -1
        for ((position, value) in values.withIndex()) {
            if (value.key.equals(defaultOption.name, ignoreCase = true)) {
                index = position
                break
            }
        }
        // A default that is not in the list, or an empty list, falls back to index 0. An empty
        // filter is later removed by generateNewFilters.
        if (index == -1) index = 0

        // Assigning to an existing key keeps its place in the LinkedHashMap. A new key is appended
        // at the end.
        filters[FilterType.AVAILABILITY] = Filter(
            label = "",
            type = FilterType.AVAILABILITY,
            values = values,
            selectedIndex = index,
            mandatory = false
        )
    } catch (ignored: Throwable) {}
}

/**
 * Rebuilds the filter map after a search returns. The steps are: convert aggregations, add fixed
 * option groups, carry over selections from oldFilters, then drop empty, incomplete or hidden
 * filters. The map order follows the aggregation list, followed by license, sort and availability.
 */
fun generateNewFilters(
    oldFilters: Map<FilterType, Filter>,
    aggregations: ArrayList<Aggregation>,
    filterLabels: FilterLabels,
    defaultAvailability: AvailabilityType,
    enabledSEC: Boolean,
    enabledIA: Boolean,
    showAvailabilityFilters: Boolean,
    hideChildrensContent: Boolean
): LinkedHashMap<FilterType, Filter> {
    var filters: LinkedHashMap<FilterType, Filter> = LinkedHashMap()

    // 1. Add all available options for this result set to the filter list
    for (aggregation in aggregations) {
        // Each aggregation has its own try block, so a failing converter loses only that filter.
        try {
            val app: App = Framework.applicationContext
            // Aggregation names with no mapping give UNKNOWN and add nothing.
            val type = filterTypeFromAggregationName(aggregation.name)
            when (type) {
                FilterType.ABRIDGED -> {
                    filters[type] = toNonAbridgedFilter(aggregation)
                }
                FilterType.CHILDREN -> {
                    filters[type] = toChildrensTitlesOnlyFilter(aggregation)
                }
                FilterType.DISPLAY_DATE -> {
                    filters[type] = toDateFilter(
                        aggregation,
                        app.getString(R.string.date_added_label),
                        type
                    )
                }
                // KIND and LANGUAGE converters look up labels, so they get an extra guard around
                // the insertion.
                FilterType.KIND -> {
                    try {
                        filters[type] = toKindFilter(aggregation, filterLabels)
                    } catch (ignored: Throwable) {}
                }
                FilterType.LANGUAGE -> {
                    try {
                        filters[type] = toLanguageFilter(aggregation, filterLabels)
                    } catch (ignored: Throwable) {}
                }
                FilterType.PARENTAL_ADVISORY -> {
                    filters[type] = toNonParentalAdvisoryFilter(aggregation)
                }
                FilterType.RATING -> {
                    filters[type] = toRatingFilter(aggregation)
                }
                FilterType.RELEASE_DATE -> {
                    filters[type] = toDateFilter(
                        aggregation,
                        app.getString(R.string.release_date_label),
                        type
                    )
                }
                // filterTypeFromAggregationName never returns LICENSE, SORT or AVAILABILITY. Those
                // filters come from the add* calls below instead.
                FilterType.LICENSE, FilterType.SORT, FilterType.AVAILABILITY, FilterType.UNKNOWN -> { /* do nothing */ }
            }
        } catch (ignored: Throwable) {}
    }

    // LicenseType.NONE makes the license filter start unselected. The filter is only added when
    // both enabledSEC and enabledIA are true.
    addLicenseOptions(filters, enabledSEC, enabledIA, LicenseType.NONE)
    // Sort options start at the value named NONE, or at the first Sort constant if NONE is not
    // found.
    addSortOptionsForSearchAndBrowse(filters)
    addAvailabilityOptions(filters, defaultAvailability, enabledSEC, enabledIA, showAvailabilityFilters)

    // 2. Resolve the results with what's already there - keep option if it's still valid
    // and it was the previously selected index, or automatically revert to the first value
    if (oldFilters.isNotEmpty()) {
        var filter: Filter
        var newFilter: Filter
        // Types missing from oldFilters throw at !! and keep their fresh state. Replacing a value
        // for an existing key does not change the map's structure, so assigning inside this loop
        // is allowed.
        for (type in filters.keys) {
            try {
                filter = oldFilters[type]!!
                newFilter = filters[type]!!
                if (filter.selectedIndex > -1) {
                    // If the new results offer no values but the old filter had a selection, the
                    // old filter is kept whole so the selection survives.
                    if (newFilter.values.isEmpty()) {
                        filters[type] = filter
                    } else {
                        // Custom filters keep the old selected position. Every other previously
                        // selected type is reset to its first value.
                        newFilter.selectedIndex = if (type.isCustomFilter) {
                            filter.selectedIndex
                        } else 0
                    }
                }
                // A filter stays expanded if it was expanded before or had a selection.
                newFilter.expanded = (filter.selectedIndex > -1) || filter.expanded
            } catch (ignored: Throwable) {}
        }
    }

    // 2a. Verify that we haven't got any empty filters lying around
    try {
        // Iterating the enum instead of the map lets entries be removed inside the loop. Absent
        // types throw at !! and are skipped.
        for (type in FilterType.values()) {
            try {
                if (filters[type]!!.values.isEmpty()) {
                    filters.remove(type)
                }
            } catch (ignored: Throwable) {}
        }
    } catch (ignored: Throwable) {}

    // 2b. Abridged, Children and Parental Advisory are special cases
    try {
        // An unselected ABRIDGED filter is kept only with exactly two values. For example, a
        // single bucket removes it.
        val filterType: FilterType = FilterType.ABRIDGED
        val filter: Filter = filters[filterType]!!
        if (filter.selectedIndex == -1 && filter.values.size != 2) {
            filters.remove(filterType)
        }
    } catch (ignored: Throwable) {}

    // hideChildrensContent removes both toggles even when one is selected.
    if (hideChildrensContent) {
        filters.remove(FilterType.CHILDREN)
        filters.remove(FilterType.PARENTAL_ADVISORY)
    } else {
        try {
            val filterType: FilterType = FilterType.CHILDREN
            val filter: Filter = filters[filterType]!!
            // Applies the same two-value rule to CHILDREN when children's content is not hidden.
            if (filter.selectedIndex == -1 && filter.values.size != 2) {
                filters.remove(filterType)
            }
        } catch (ignored: Throwable) {}

        try {
            val filterType: FilterType = FilterType.PARENTAL_ADVISORY
            val filter: Filter = filters[filterType]!!
            // Applies the same two-value rule to PARENTAL_ADVISORY.
            if (filter.selectedIndex == -1 && filter.values.size != 2) {
                filters.remove(filterType)
            }
        } catch (ignored: Throwable) {}
    }

    // 3. Return results
    return filters
}

/**
 * Builds the LANGUAGE filter, labelling each value with the language name plus the raw bucket
 * count. Buckets whose key has no entry in labels.languages are skipped. Every kept value is
 * enabled.
 */
fun toLanguageFilter(aggregation: Aggregation, labels: FilterLabels): Filter {
    val values: ArrayList<FilterValue> = arrayListOf()

    for (bucket in aggregation.buckets) {
        try {
            values.add(
                FilterValue(
                    key = bucket.key,
                    label = "${labels.languages[bucket.key]!!} (${bucket.value})",
                    enabled = true
                )
            )
        } catch (ignored: Throwable) {}
    }

    return Filter(
        label = Framework.getString(R.string.language),
        type = FilterType.LANGUAGE,
        values = values,
        selectedIndex = -1,
        mandatory = false
    )
}

/**
 * Creates a single-value filter that is already selected (index 0) and marked mandatory. The
 * selected argument sets the value's enabled flag, not the selection.
 */
fun newSelectedFilter(
    filterLabel: String,
    type: FilterType,
    valueLabel: String,
    key: String,
    selected: Boolean
): Filter {
    return Filter(
        label = filterLabel,
        type = type,
        values = listOf(
            FilterValue(
                key = key,
                label = valueLabel,
                enabled = selected
            )
        ),
        selectedIndex = 0,
        mandatory = true
    )
}

/**
 * Seeds the filters for a generic browse screen, in this order: KIND when kind is positive and has
 * a label, then AVAILABILITY, then SORT only when sort is not NONE.
 */
fun getDefaultSelectedFiltersForGenericBrowse(
    filterLabels: FilterLabels,
    kind: Long,
    defaultAvailability: AvailabilityType?,
    sort: Sort,
    sortSelected: Boolean,
    enabledSEC: Boolean,
    enabledIA: Boolean,
    showAvailabilityFilters: Boolean
): LinkedHashMap<FilterType, Filter> {
    val selectedFilters = LinkedHashMap<FilterType, Filter>()
    try {
        if (kind > 0) {
            // A kind id without an entry in filterLabels.kinds throws at !!, and the map then gets
            // no KIND filter.
            selectedFilters[FilterType.KIND] = newSelectedFilter(
                filterLabel = Framework.getString(R.string.format_label),
                type = FilterType.KIND,
                valueLabel = filterLabels.kinds[kind.toString()]!!,
                key = kind.toString(),
                selected = sortSelected
            )
        }
    } catch (ignored: Throwable) {}
    // A null defaultAvailability is treated as ALL_TITLES.
    addAvailabilityOptions(
        selectedFilters,
        defaultAvailability ?: AvailabilityType.ALL_TITLES,
        enabledSEC,
        enabledIA,
        showAvailabilityFilters
    )
    if (sort != Sort.NONE) addSortOptionsForSearchAndBrowse(
        selectedFilters,
        sort
    )
    return selectedFilters
}

/**
 * Seeds the filters for a search screen from explicit selections. Each argument left at its
 * default adds nothing. instantBorrow and flexBorrow are passed where the enabledSEC and enabledIA
 * flags are expected.
 */
fun getDefaultSelectedFiltersForSearch(
    filterLabels: FilterLabels,
    availability: AvailabilityType,
    kind: Long = 0,
    language: Long = 0,
    displayDate: DateRange = DateRange.ALL,
    releaseDate: DateRange = DateRange.ALL,
    licenseType: LicenseType = LicenseType.NONE,
    instantBorrow: Boolean,
    flexBorrow: Boolean,
    showAvailabilityFilters: Boolean
):LinkedHashMap<FilterType, Filter> {
    val selectedFilters = LinkedHashMap<FilterType, Filter>()
    val sort = Sort.NONE

    // KIND is added only for a positive id that has a label. An unknown id is dropped by the
    // catch.
    if (kind > 0) {
        try {
            selectedFilters[FilterType.KIND] = newSelectedFilter(
                filterLabel = Framework.getString(R.string.format_label),
                type = FilterType.KIND,
                valueLabel = filterLabels.kinds[kind.toString()]!!,
                key = kind.toString(),
                selected = true
            )
        } catch (ignored: Throwable) {}
    }

    if (language > 0) {
        try {
            selectedFilters[FilterType.LANGUAGE] = newSelectedFilter(
                filterLabel = Framework.getString(R.string.language_label),
                type = FilterType.LANGUAGE,
                valueLabel = filterLabels.languages[language.toString()]!!,
                key = language.toString(),
                selected = true
            )
        } catch (ignored: Throwable) {}
    }

    // Date selections are stored with empty labels, keyed by the DateRange name.
    if (displayDate != DateRange.ALL) {
        selectedFilters[FilterType.DISPLAY_DATE] = newSelectedFilter(
            filterLabel = "",
            type = FilterType.DISPLAY_DATE,
            valueLabel = "",
            key = displayDate.name,
            selected = true
        )
    }

    if (releaseDate != DateRange.ALL) {
        selectedFilters[FilterType.RELEASE_DATE] = newSelectedFilter(
            filterLabel = "",
            type = FilterType.RELEASE_DATE,
            valueLabel = "",
            key = releaseDate.name,
            selected = true
        )
    }

    // AVAILABILITY is always added, selecting availability if it is among the options and the
    // first option otherwise.
    addAvailabilityOptions(
        selectedFilters,
        availability,
        instantBorrow,
        flexBorrow,
        showAvailabilityFilters
    )

    // A license selection is added only when licenseType is not NONE and both flags are true.
    if (licenseType != LicenseType.NONE) addLicenseOptions(
        selectedFilters,
        instantBorrow,
        flexBorrow,
        licenseType
    )

    if (sort != Sort.NONE) addSortOptionsForSearchAndBrowse(
        selectedFilters,
        sort
    )

    return selectedFilters
}

/**
 * Adds a LICENSE filter with two fixed values, "PPU" at index 0 and "EST" at index 1, but only
 * when enabledSEC and enabledIA are both true. defaultOption chooses the index, and any other type
 * leaves it unselected at -1.
 */
fun addLicenseOptions(
    filters: LinkedHashMap<FilterType, Filter>,
    enabledSEC: Boolean,
    enabledIA: Boolean,
    defaultOption: LicenseType
) {
    if (enabledSEC && enabledIA) {
        try {
            val app: App = Framework.applicationContext

            val values: List<FilterValue> = listOf(
                FilterValue(
                    key = "PPU",
                    label = app.getString(R.string.instant_borrow_label),
                    contentDescription = app.getString(R.string.instant_borrow_content_description),
                    enabled = true
                ),
                FilterValue(
                    key = "EST",
                    label = app.getString(R.string.flex_borrow_label),
                    contentDescription = app.getString(R.string.flex_borrow_content_description),
                    enabled = true
                )
            )

            filters[FilterType.LICENSE] = Filter(
                label = app.getString(R.string.borrow_type_label),
                type = FilterType.LICENSE,
                values = values,
                selectedIndex = when (defaultOption) {
                    LicenseType.PPU -> 0
                    LicenseType.EST -> 1
                    else -> -1
                },
                mandatory = false
            )
        } catch (ignored: Throwable) {}
    }
}

/**
 * Builds the Recommended screen's filters: a single AVAILABILITY filter with three fixed options
 * and ALL_TITLES selected.
 */
fun getDefaultSelectedFiltersForRecommended(
): LinkedHashMap<FilterType, Filter> {
    val filters = LinkedHashMap<FilterType, Filter>()

    try {
        val framework: Framework = Framework.instance
        val defaultOption: AvailabilityType = AvailabilityType.ALL_TITLES
        val values: ArrayList<FilterValue> = ArrayList()

        values.add(toFilterValue(AvailabilityType.ALL_TITLES, framework))
        values.add(toFilterValue(AvailabilityType.AVAILABLE_NOW, framework))
        values.add(toFilterValue(AvailabilityType.COMING_SOON, framework))

        // ALL_TITLES is the first value added, so this search always gives index 0.
        var index: Int = -1
        for ((position, value) in values.withIndex()) {
            if (value.key.equals(defaultOption.name, ignoreCase = true)) {
                index = position
                break
            }
        }
        if (index == -1) index = 0

        filters[FilterType.AVAILABILITY] = Filter(
            label = "",
            type = FilterType.AVAILABILITY,
            values = values,
            selectedIndex = index,
            mandatory = false
        )
    } catch (ignored: Throwable) {}

    return filters
}

/**
 * Builds the fixed filter set for a binge pass bundle screen without any aggregation data. Every
 * value is enabled, and only the sort filter starts with a selection.
 */
fun getDefaultFiltersForBingePassBundle(): Map<FilterType, Filter> {
    val kindValues = mutableListOf<FilterValue>()
    KindName.values().forEach { kind ->
        when (kind) {
            // BINGEPASS is skipped, so the bundle cannot be narrowed to its own kind.
            KindName.BINGEPASS -> return@forEach
            else -> {
                // Values are keyed by KindName name, which is the form
                // toCuratedBingePassContentCriteria parses back.
                kindValues.add(
                    FilterValue(
                        key = kind.name,
                        label = kind.getLabel(Framework.applicationContext, 2),
                        enabled = true
                    )
                )
            }
        }
    }
    val kindFilter = Filter(
        Framework.getString(R.string.format_label),
        FilterType.KIND,
        kindValues,
        -1,
        false
    )

    val dateRangeValues = mutableListOf<FilterValue>()
    // Unlike buildDateRangeFilter, this list includes DateRange.ALL.
    DateRange.values().forEach { dateRange ->
        dateRangeValues.add(
            FilterValue(
                key = dateRange.name,
                label = Framework.getString(dateRange.stringId),
                enabled = true
            )
        )
    }

    val releaseDesc = Framework.getString(R.string.release_date_label)
    // The release date and date added filters are built on the same dateRangeValues list object.
    val releaseDateFilter = Filter(
        releaseDesc,
        FilterType.RELEASE_DATE,
        dateRangeValues,
        -1,
        false
    )

    val dateAddedDesc = Framework.getString(R.string.date_added_label)
    val dateAddedFilter = Filter(
        dateAddedDesc,
        FilterType.DISPLAY_DATE,
        dateRangeValues,
        -1,
        false
    )

    val sortDesc = Framework.getString(R.string.sort_label)
    val sortValues = mutableListOf<FilterValue>()
    BingePassBundleSort.values().forEach { bundleSort ->
        sortValues.add(
            FilterValue(
                key = bundleSort.name,
                label = Framework.getString(bundleSort.stringId),
                enabled = true
            )
        )
    }
    // The sort filter starts on the first BingePassBundleSort constant, the one at index 0.
    val sortFilter = Filter(
        sortDesc,
        FilterType.SORT,
        sortValues,
        0,
        false
    )

    // mapOf with several pairs keeps insertion order: KIND, RELEASE_DATE, DISPLAY_DATE, SORT.
    return mapOf(
        Pair(FilterType.KIND, kindFilter),
        Pair(FilterType.RELEASE_DATE, releaseDateFilter),
        Pair(FilterType.DISPLAY_DATE, dateAddedFilter),
        Pair(FilterType.SORT, sortFilter)
    )
}

/**
 * Seeds the filters for a comic browse screen. The KIND filter is always added, with a not-enabled
 * value even when kind is zero or negative. AVAILABILITY defaults to ALL_TITLES, and SORT is added
 * only when not NONE.
 */
fun getDefaultSelectedFiltersForComicBrowse(
    kind: Long,
    kindLabel: String,
    sort: Sort,
    enabledSEC: Boolean,
    enabledIA: Boolean,
    showAvailabilityFilters: Boolean
): LinkedHashMap<FilterType, Filter> {
    val selectedFilters = LinkedHashMap<FilterType, Filter>()

    try {
        selectedFilters[FilterType.KIND] = newSelectedFilter(
            filterLabel = Framework.getString(R.string.format_label),
            type = FilterType.KIND,
            valueLabel = kindLabel,
            key = kind.toString(),
            selected = false
        )
    } catch (ignored: Throwable) {}

    addAvailabilityOptions(
        selectedFilters,
        AvailabilityType.ALL_TITLES,
        enabledSEC,
        enabledIA,
        showAvailabilityFilters
    )

    // Passing false makes every sort value disabled for this screen.
    if (sort != Sort.NONE) addSortOptionsForSearchAndBrowse(
        selectedFilters,
        sort,
        false
    )

    return selectedFilters
}

/**
 * Seeds the filters for browsing one kind: KIND, then LICENSE when licenseType is not NONE and
 * both flags are on, then AVAILABILITY selecting availabilityType.
 */
@Suppress("unused")
fun getDefaultSelectedFiltersForBrowseKind(
    kind: Long,
    label: String,
    enabledSEC: Boolean,
    enabledIA: Boolean,
    showAvailabilityFilters: Boolean,
    licenseType: LicenseType,
    availabilityType: AvailabilityType
): LinkedHashMap<FilterType, Filter> {
    val selectedFilters = LinkedHashMap<FilterType, Filter>()

    try {
        selectedFilters[FilterType.KIND] = newSelectedFilter(
            filterLabel = Framework.getString(R.string.format_label),
            type = FilterType.KIND,
            valueLabel = label,
            key = kind.toString(),
            selected = false
        )
    } catch (ignored: Throwable) {}

    if (licenseType != LicenseType.NONE) addLicenseOptions(
        selectedFilters,
        enabledSEC,
        enabledIA,
        licenseType
    )

    addAvailabilityOptions(
        selectedFilters,
        availabilityType,
        enabledSEC,
        enabledIA,
        showAvailabilityFilters
    )

    return selectedFilters
}

/**
 * Builds the favourites filter set without aggregation data. The resulting order is LICENSE and
 * AVAILABILITY when their conditions hold, both date filters, SORT, and CHILDREN unless
 * enabledChildrenTitleFilter is true.
 */
fun buildFiltersForFavoriteTitles(
    enabledChildrenTitleFilter: Boolean,
    enabledSEC: Boolean,
    enabledIA: Boolean,
    hasInstantBorrow: Boolean
): LinkedHashMap<FilterType, Filter> {
    val framework: Framework = Framework.instance
    val app: App = Framework.applicationContext
    val filters = LinkedHashMap<FilterType, Filter>()

    // Only show the License Filter if both SEC and IA are enabled
    addLicenseOptions(filters, enabledSEC, enabledIA, LicenseType.NONE)

    // Only show Availability Filter if SEC is disabled or if IA is enabled or if the user has instant borrow
    if (!enabledSEC || enabledIA || hasInstantBorrow) {
        // These two options start with ALL_TITLES selected.
        try {
            val values: ArrayList<FilterValue> = ArrayList()
            values.add(toFilterValue(AvailabilityType.ALL_TITLES, framework))
            values.add(toFilterValue(AvailabilityType.AVAILABLE_NOW, framework))

            filters[FilterType.AVAILABILITY] = Filter(
                label = "",
                type = FilterType.AVAILABILITY,
                values = values,
                selectedIndex = 0,
                mandatory = false
            )
        } catch (ignored: Throwable) {}
    }

    // Favourites date filters list every range except ALL, with no counts and no selection.
    filters[FilterType.DISPLAY_DATE] = buildDateRangeFilter(
        app,
        app.getString(R.string.date_added_label),
        FilterType.DISPLAY_DATE
    )
    filters[FilterType.RELEASE_DATE] = buildDateRangeFilter(
        app,
        app.getString(R.string.release_date_label),
        FilterType.RELEASE_DATE
    )

    // sort is fixed at NONE, so the search below selects FavoritesSort.NONE if that name exists,
    // and otherwise the first constant.
    val sort: FavoritesSort = FavoritesSort.NONE
    try {
        val values: ArrayList<FilterValue> = ArrayList()

        for (s in FavoritesSort.values()) {
            values.add(
                FilterValue(
                    key = s.name,
                    label = app.getString(s.stringId),
                    contentDescription = app.getString(
                        R.string.sort_filter_value_content_description,
                        app.getString(s.stringId)
                    ),
                    enabled = true
                )
            )
        }

        var index: Int = -1
        for ((position, value) in values.withIndex()) {
            if (value.key == sort.name) {
                index = position
                break
            }
        }
        if (index < 0) {
            index = 0
        }

        // SORT is mandatory and always has a selection.
        filters[FilterType.SORT] = Filter(
            label = "",
            type = FilterType.SORT,
            values = values,
            selectedIndex = index,
            mandatory = true
        )
    } catch (ignored: Throwable) {}

    // The two keys "0" and "1" give exactly the two-value shape that generateNewFilters keeps for
    // an unselected CHILDREN toggle.
    if (!enabledChildrenTitleFilter) {
        val values: ArrayList<FilterValue> = ArrayList()

        values.add(
            FilterValue(
                key = "0",
                enabled = true
            )
        )
        values.add(
            FilterValue(
                key = "1",
                enabled = true
            )
        )

        filters[FilterType.CHILDREN] = Filter(
            label = app.getString(R.string.children_s_titles_only_label),
            type = FilterType.CHILDREN,
            values = values,
            selectedIndex = -1,
            mandatory = false
        )
    }

    return filters
}

/**
 * Puts a mandatory SORT filter listing every Sort constant into features. Whether the values are
 * enabled follows addClickListeners. The selection is defaultOption by exact name, falling back to
 * index 0.
 */
fun addSortOptionsForSearchAndBrowse(
    features: LinkedHashMap<FilterType, Filter>,
    defaultOption: Sort = Sort.NONE,
    addClickListeners: Boolean = true
): Any? {
    // The result is what put returns: the replaced SORT filter, or null if there was none. It is
    // Unit if building fails. The callers shown here ignore it.
    return try {
        val app: App = Framework.applicationContext
        val values: ArrayList<FilterValue> = ArrayList()

        for (sort in Sort.values()) {
            values.add(
                FilterValue(
                    key = sort.name,
                    label = app.getString(sort.stringId),
                    contentDescription = app.getString(
                        R.string.sort_filter_value_content_description,
                        app.getString(sort.stringId)
                    ),
                    enabled = addClickListeners
                )
            )
        }

        var index: Int = -1
        for ((position, value) in values.withIndex()) {
            if (value.key == defaultOption.name) {
                index = position
                break
            }
        }
        if (index < 0) {
            index = 0
        }

        features.put(
            FilterType.SORT,
            Filter(
                label = "",
                type = FilterType.SORT,
                values = values,
                selectedIndex = index,
                mandatory = true
            )
        )
    } catch (ignored: Throwable) {
        Unit
    }
}

/**
 * Lists every DateRange except ALL, with labels and descriptions from string resources, no counts,
 * and no selection.
 */
fun buildDateRangeFilter(app: App, label: String, type: FilterType): Filter {
    val values: ArrayList<FilterValue> = ArrayList()

    for (range in DateRange.values()) {
        if (range == DateRange.ALL) continue
        values.add(
            FilterValue(
                key = range.name,
                label = app.getString(range.stringId),
                contentDescription = app.getString(range.contentDescriptionId),
                enabled = true
            )
        )
    }

    return Filter(label = label, type = type, values = values, selectedIndex = -1, mandatory = false)
}

/**
 * Builds the RATING filter from buckets keyed "1" to "5". The count is formatted into the label,
 * and the spoken description picks a singular or plural string. For example, key "4" with value 1
 * uses the single-count "four stars and up" description. Keys outside that range leave the label
 * blank and are skipped.
 */
fun toRatingFilter(aggregation: Aggregation): Filter {
    val values: ArrayList<FilterValue> = ArrayList()
    val app: App = Framework.applicationContext

    var label: String
    var description: String
    var key: String
    for (bucket in aggregation.buckets) {
        try {
            // A count that fails to convert throws here and drops the bucket.
            val value = bucket.value.toInt()
            label = ""
            description = ""
            key = bucket.key

             when (key) {
                "5" -> {
                    // The label formats in the raw bucket value, while the description strings
                    // take no format arguments.
                    label = app.getString(R.string.five_stars_filter_label, bucket.value)
                    description = app.getString(if (value == 1)
                        R.string.five_stars_filter_content_description_single_count
                            else R.string.five_stars_filter_content_description)
                }
                "4" -> {
                    label = app.getString(R.string.four_stars_and_up_filter_label, bucket.value)
                    description = app.getString(if (value == 1)
                        R.string.four_stars_and_up_filter_content_description_single_count
                            else R.string.four_stars_and_up_filter_content_description)
                }
                "3" -> {
                    label = app.getString(R.string.three_stars_and_up_filter_label, bucket.value)
                    description = app.getString(if (value == 1)
                        R.string.three_stars_and_up_filter_content_description_single_count
                            else R.string.three_stars_and_up_filter_content_description)
                }
                "2" -> {
                    label = app.getString(R.string.two_stars_and_up_filter_label, bucket.value)
                    description = app.getString(if (value == 1)
                        R.string.two_stars_and_up_filter_content_description_single_count
                            else R.string.two_stars_and_up_filter_content_description)
                }
                "1" -> {
                    label = app.getString(R.string.one_star_and_up_filter_label, bucket.value)
                    description = app.getString(if (value == 1)
                        R.string.one_star_and_up_filter_content_description_single_count
                            else R.string.one_star_and_up_filter_content_description)
                }
            }

            // The blank check is what filters out unrecognised star keys.
            if (label.isNotBlank()) {
                values.add(
                    FilterValue(
                        key = key,
                        label = label,
                        contentDescription = description,
                        enabled = bucket.value.toInt() > 0
                    )
                )
            }
        } catch (ignored: Throwable) {}
    }

    // Values keep the bucket order from the aggregation, and nothing starts selected.
    return Filter(
        label = app.getString(R.string.patron_rating_label),
        type = FilterType.RATING,
        values = values,
        selectedIndex = -1,
        mandatory = false
    )
}

/**
 * Maps aggregation names to filter types. Any other name gives UNKNOWN, which generateNewFilters
 * ignores.
 */
fun filterTypeFromAggregationName(name: String): FilterType {
    return when (name) {
        "kindId" -> FilterType.KIND
        "languageId" -> FilterType.LANGUAGE
        "stars" -> FilterType.RATING
        "releaseDate" -> FilterType.RELEASE_DATE
        "parentalAdvisory" -> FilterType.PARENTAL_ADVISORY
        "children" -> FilterType.CHILDREN
        "abridged" -> FilterType.ABRIDGED
        "displayDate" -> FilterType.DISPLAY_DATE
        else -> FilterType.UNKNOWN
    }
}

/**
 * Builds a date value with the count in both texts. For example, count 3 gives "<range label> (3)"
 * and a description ending in the multiple-count string formatted with 3. A count of 1 uses the
 * single-count string, and a count of 0 disables the value.
 */
fun toFilterValue(range: DateRange, app: App, count: Int): FilterValue {
    return FilterValue(
        key = range.name,
        label = app.getString(range.stringId) + " (" + count + ")",
        contentDescription = app.getString(range.contentDescriptionId) + ". " + when (count) {
            1 -> app.getString(R.string.title_count_single)
            else -> app.getString(R.string.title_count_multiple, count)
        },
        enabled = count > 0
    )
}
}
}
