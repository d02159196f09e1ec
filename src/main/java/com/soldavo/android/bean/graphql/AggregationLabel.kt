/*
 * Maps each aggregation kind to the string key kept in value.
 */
package com.soldavo.android.bean.graphql

enum class AggregationLabel(val value: String) {
    LICENSE_TYPE("licenseType"),
    AVAILABILITY("availability"),
    /**
     * Kinds and languages map to id-suffixed keys, so their keys differ from their constant names.
     */
    KINDS("kindId"),
    STARS("stars"),
    RELEASE_DATES("releaseDate"),
    DISPLAY_DATES("displayDate"),
    LANGUAGES("languageId"),
    CHILDREN("children"),
    ABRIDGED("abridged"),
    PARENTAL_ADVISORY("parentalAdvisory")
}
