/*
 * Converts between the filter groups of a search screen, keyed by AggregationLabel, and a
 * SearchCriteria value, in both directions. The two update functions read the first enabled filter
 * of each group and parse its key into criteria fields. updateSelectedAggregations goes the other
 * way: it enables the filters that match a criteria and carries over each group's expanded state
 * from an earlier map. The remaining functions count enabled filters, drop the child and parental
 * advisory groups in kids mode, and rewrite kind and language filter labels and accessibility text
 * with counts. Aggregation maps are changed in place, and the same map is returned where one is
 * returned.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.R
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Builds a new SearchCriteria for browsing one kind. kindId, isAdult and allowUnavailable come
 * from the caller, not from the groups. Every other field comes from the first enabled filter of
 * its group, and a missing group or one with nothing enabled gives the default: 0 for ids and
 * stars, false for flags.
 */
fun updateSearchCriteriaForBrowseKind(
  kindId: Long,
  isAdult: Boolean,
  allowUnavailable: Boolean,
  availability: AvailabilityType,
  aggregations: Map<AggregationLabel, FilterGroup>
): SearchCriteria {
  val filter = aggregations[AggregationLabel.LANGUAGES]?.filters?.firstOrNull { it.enabled }
  // No enabled language gives 0L, which updateSelectedAggregations reads as "no language", since
  // it only re-enables ids above zero.
  val languageId = filter?.key?.toLong() ?: 0L
  val releaseAggregation = aggregations[AggregationLabel.RELEASE_DATES]?.filters?.firstOrNull { it.enabled }
  // When no release date filter is enabled, null is passed to DateRange.toDateRange.
  val releaseDateRange = DateRange.toDateRange(releaseAggregation?.key)
  val displayAggregation = aggregations[AggregationLabel.DISPLAY_DATES]?.filters?.firstOrNull { it.enabled }
  val displayDateRange = DateRange.toDateRange(displayAggregation?.key)
  val starsAggregation = aggregations[AggregationLabel.STARS]?.filters?.firstOrNull { it.enabled }
  val starsValue = starsAggregation?.key?.toInt() ?: 0
  // Each flag is true only when the enabled filter's key parses to 1. For example, key "1" gives
  // true, while key "0" or no enabled filter gives false; toInt throws NumberFormatException on a
  // non-numeric key.
  val childrenBoolean = aggregations[AggregationLabel.CHILDREN]?.filters?.firstOrNull { it.enabled }?.key?.toInt() == 1
  val abridgedBoolean = aggregations[AggregationLabel.ABRIDGED]?.filters?.firstOrNull { it.enabled }?.key?.toInt() == 1
  val parentalAdvisoryBoolean = aggregations[AggregationLabel.PARENTAL_ADVISORY]?.filters?.firstOrNull { it.enabled }?.key?.toInt() == 1
  val licenseTypeFilter = aggregations[AggregationLabel.LICENSE_TYPE]
    ?.filters
    ?.firstOrNull { it.enabled }
  val licenseType = LicenseType.fromString(licenseTypeFilter?.key)
  // isAdult fills includeRestricted and allowUnavailable fills includeUnavailable.
  return SearchCriteria(
    kindId = kindId,
    languageId = languageId,
    releaseDate = releaseDateRange,
    displayDate = displayDateRange,
    stars = starsValue,
    children = childrenBoolean,
    abridged = abridgedBoolean,
    excludeParentalAdvisory = parentalAdvisoryBoolean,
    includeUnavailable = allowUnavailable,
    includeRestricted = isAdult,
    availability = availability,
    licenseType = licenseType
  )
}

/**
 * Starts from current through copy, so includeUnavailable, includeRestricted and any field not
 * listed keep their existing values. Unlike the kind variant, kindId is read here from the KINDS
 * group.
 */
fun updateSearchCriteriaForGenericBrowse(
  current: SearchCriteria,
  availability: AvailabilityType,
  aggregations: Map<AggregationLabel, FilterGroup>
): SearchCriteria {
  val kindFilter = aggregations[AggregationLabel.KINDS]
    ?.filters
    ?.firstOrNull { it.enabled }
  val languageFilter = aggregations[AggregationLabel.LANGUAGES]
    ?.filters
    ?.firstOrNull { it.enabled }
  val releaseDateFilter = aggregations[AggregationLabel.RELEASE_DATES]
    ?.filters
    ?.firstOrNull { it.enabled }
  val displayDateFilter = aggregations[AggregationLabel.DISPLAY_DATES]
    ?.filters
    ?.firstOrNull { it.enabled }
  val starsFilter = aggregations[AggregationLabel.STARS]
    ?.filters
    ?.firstOrNull { it.enabled }
  val childrenFilter = aggregations[AggregationLabel.CHILDREN]
    ?.filters
    ?.firstOrNull { it.enabled }
  val abridgedFilter = aggregations[AggregationLabel.ABRIDGED]
    ?.filters
    ?.firstOrNull { it.enabled }
  val parentalAdvisoryFilter = aggregations[AggregationLabel.PARENTAL_ADVISORY]
    ?.filters
    ?.firstOrNull { it.enabled }
  val licenseTypeFilter = aggregations[AggregationLabel.LICENSE_TYPE]
    ?.filters
    ?.firstOrNull { it.enabled }
  // An enabled KINDS filter with key "5" gives kindId 5; with none enabled it gives 0.
  val kindId = kindFilter?.key?.toLong() ?: 0L
  val languageId = languageFilter?.key?.toLong() ?: 0L
  val stars = starsFilter?.key?.toInt() ?: 0
  val release = releaseDateFilter?.key
  val releaseRange = DateRange.toDateRange(release)
  val display = displayDateFilter?.key
  val displayRange = DateRange.toDateRange(display)
  val children = childrenFilter?.key?.toInt() == 1
  val abridged = abridgedFilter?.key?.toInt() == 1
  val excludeParentalAdvisory = parentalAdvisoryFilter?.key?.toInt() == 1
  return current.copy(
    kindId = kindId,
    languageId = languageId,
    releaseDate = releaseRange,
    displayDate = displayRange,
    stars = stars,
    children = children,
    abridged = abridged,
    excludeParentalAdvisory = excludeParentalAdvisory,
    availability = availability,
    licenseType = LicenseType.fromString(licenseTypeFilter?.key)
  )
}

/**
 * Marks the filters in aggregations that match searchCriteria as enabled. It only ever sets
 * enabled to true, so filters that were already enabled stay enabled, and the mutated input map is
 * returned.
 */
fun updateSelectedAggregations(
  aggregations: Map<AggregationLabel, FilterGroup>,
  old: Map<AggregationLabel, FilterGroup>,
  searchCriteria: SearchCriteria
): Map<AggregationLabel, FilterGroup> {
  // An empty map is returned at once, and the expanded state is not copied.
  if (aggregations.isEmpty()) {
    return aggregations
  }
  // Copies expanded from the same label in old; a group with no entry in old ends up collapsed.
  for (aggregationLabel in AggregationLabel.values()) {
    val filterGroup = aggregations[aggregationLabel]
    if (filterGroup != null) {
      val oldGroup = old[aggregationLabel]
      val expanded = oldGroup?.expanded ?: false
      filterGroup.expanded = expanded
    }
  }
  // A kindId of zero means no kind is selected, so only positive ids enable a filter.
  if (searchCriteria.kindId > 0L) {
    aggregations[AggregationLabel.KINDS]
      ?.filters
      ?.firstOrNull { it.key.toLong() == searchCriteria.kindId }
      ?.enabled = true
  }
  if (searchCriteria.languageId > 0) {
    aggregations[AggregationLabel.LANGUAGES]
      ?.filters
      ?.firstOrNull { it.key.toLong() == searchCriteria.languageId }
      ?.enabled = true
  }
  // DateRange.ALL means no date restriction, so nothing is enabled for it. Other ranges are
  // matched by comparing the filter key with the range's name.
  if (searchCriteria.releaseDate !== DateRange.ALL) {
    aggregations[AggregationLabel.RELEASE_DATES]
      ?.filters
      ?.firstOrNull { it.key == searchCriteria.releaseDate.name }
      ?.enabled = true
  }
  if (searchCriteria.displayDate !== DateRange.ALL) {
    aggregations[AggregationLabel.DISPLAY_DATES]
      ?.filters
      ?.firstOrNull { it.key == searchCriteria.displayDate.name }
      ?.enabled = true
  }
  if (searchCriteria.stars > 0) {
    aggregations[AggregationLabel.STARS]
      ?.filters
      ?.firstOrNull { it.key.toInt() == searchCriteria.stars }
      ?.enabled = true
  }
  // When children is set, the first filter of the CHILDREN group is enabled whatever its key. If
  // the list is empty, get(0) throws and the catch swallows the exception, leaving the map
  // unchanged.
  try {
    if (searchCriteria.children) {
      aggregations[AggregationLabel.CHILDREN]
        ?.filters
        ?.get(0)
        ?.enabled = true
    }
  } catch (origin: Throwable) {
    // ignore
  }
  // When abridged is set, the filter whose key parses to 1 is enabled, matching how the update
  // functions read this flag.
  if (searchCriteria.abridged) {
    aggregations[AggregationLabel.ABRIDGED]
      ?.filters
      ?.firstOrNull { it.key.toIntOrNull() == 1 }
      ?.enabled = true
  }
  if (searchCriteria.excludeParentalAdvisory) {
    aggregations[AggregationLabel.PARENTAL_ADVISORY]
      ?.filters
      ?.firstOrNull { it.key.toIntOrNull() == 1 }
      ?.enabled = true
  }
  // Availability and license type are enabled without a guard, by matching the enum constant's
  // name to a key. Default values therefore also select a filter whenever a filter with that key
  // exists.
  aggregations[AggregationLabel.AVAILABILITY]
    ?.filters
    ?.firstOrNull { it.key == searchCriteria.availability.name }
    ?.enabled = true
  aggregations[AggregationLabel.LICENSE_TYPE]
    ?.filters
    ?.firstOrNull { it.key == searchCriteria.licenseType.name }
    ?.enabled = true
  return aggregations
}

/**
 * Counts enabled filters across all groups. For example, groups with one and two enabled filters
 * give 3.
 */
fun selectedAggregationsCount(
  aggregations: Map<AggregationLabel, FilterGroup>
): Int {
  var selectedCount = 0
  if (aggregations.isEmpty()) {
    return selectedCount
  }
  for (filters in aggregations) {
    for (filter in filters.value.filters) {
      if (filter.enabled) {
        selectedCount++
      }
    }
  }
  return selectedCount
}

/**
 * Reads the kids mode preference through the service singleton on each call. When kids mode is on,
 * the CHILDREN and PARENTAL_ADVISORY groups are removed from the map itself; otherwise the map is
 * returned untouched.
 */
fun removeIrrelevantAggregations(
  aggregations: MutableMap<AggregationLabel, FilterGroup>
): MutableMap<AggregationLabel, FilterGroup> {
  val frameworkService = FrameworkServiceFactory.getInstance()
  if (!frameworkService.getUserPreferencesDataStore().isKidsModeEnabled) {
    return aggregations
  }
  aggregations.remove(AggregationLabel.CHILDREN)
  aggregations.remove(AggregationLabel.PARENTAL_ADVISORY)
  return aggregations
}

/**
 * Rewrites the label and contentDescription of KINDS and LANGUAGES filters by matching each filter
 * key, parsed as Long, to an id in kindsAndLanguages. Filters without a match keep their text, and
 * a null argument or empty lists leave every filter unchanged.
 */
fun updateKindAndLanguageAggregationLabels(
  kindsAndLanguages: KindsAndLanguages?,
  aggregations: Map<AggregationLabel, FilterGroup>
) {
  if (kindsAndLanguages == null) {
    return
  }
  val kinds = kindsAndLanguages.kindsList
  if (!kinds.isNullOrEmpty()) {
    val kindAggregation = aggregations[AggregationLabel.KINDS]
    if (kindAggregation != null) {
      val filters = kindAggregation.filters
      if (filters != null) {
        for (filter in filters) {
          val kind = kinds.find { it.id == filter.key.toLong() }
          if (kind != null) {
            // filter.value serves as the count shown in the label.
            filter.label = labelForKindFilter(kind.plural, filter.value, FrameworkServiceFactory.getInstance())
            val frameworkService = FrameworkServiceFactory.getInstance()
            // A value of 1 picks the singular template with the singular name; any other value
            // picks the plural forms. For example, value 3 formats the plural template with the
            // plural name and 3.
            filter.contentDescription = frameworkService.context.getString(
              if (filter.value == 1) {
                R.string.search_kinds_checkbox_aria_template_singular
              } else {
                R.string.search_kinds_checkbox_aria_template_plural
              },
              if (filter.value == 1) {
                kind.singular
              } else {
                kind.plural
              },
              filter.value
            )
          }
        }
      }
    }
  }
  val languages = kindsAndLanguages.languageList
  if (!languages.isNullOrEmpty()) {
    val languageAggregation = aggregations[AggregationLabel.LANGUAGES]
    if (languageAggregation != null) {
      val filters = languageAggregation.filters
      if (filters != null) {
        for (filter in filters) {
          val language = languages.find { it.id == filter.key.toLong() }
          if (language != null) {
            filter.label = labelForLanguageFilter(language.label, filter.value, FrameworkServiceFactory.getInstance())
            val frameworkService = FrameworkServiceFactory.getInstance()
            // The language name is the same in both cases; only the template changes with the
            // count.
            filter.contentDescription = frameworkService.context.getString(
              if (filter.value == 1) {
                R.string.search_languages_checkbox_aria_template_singular
              } else {
                R.string.search_languages_checkbox_aria_template_plural
              },
              language.label,
              filter.value
            )
          }
        }
      }
    }
  }
}

/**
 * Formats the resource template with the name and the count as its arguments.
 */
fun labelForLanguageFilter(language: String, count: Int, frameworkService: FrameworkService): String {
  return frameworkService.getString(R.string.search_language_filter_label, language, count)
}

fun labelForKindFilter(kind: String, count: Int, frameworkService: FrameworkService): String {
  return frameworkService.getString(R.string.search_language_filter_label, kind, count)
}

/**
 * Returns the display label for an availability; the when lists each constant it handles. The last
 * case takes its resource id from the enum constant's stringId.
 */
fun labelForAvailabilityFilter(availability: AvailabilityType, frameworkService: FrameworkService): String {
  return when (availability) {
    AvailabilityType.ALL_TITLES -> frameworkService.getString(R.string.all_titles_label)
    AvailabilityType.AVAILABLE_NOW -> frameworkService.getString(R.string.available_now_label)
    AvailabilityType.COMING_SOON -> frameworkService.getString(R.string.coming_soon_label)
    AvailabilityType.TITLE_REQUEST -> frameworkService.getString(R.string.title_request_label)
    AvailabilityType.ALL_HOOPLA_TITLES -> frameworkService.getString(availability.stringId)
  }
}
