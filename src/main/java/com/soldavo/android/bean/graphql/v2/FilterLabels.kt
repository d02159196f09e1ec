/*
 * Holds kind and language label maps, each empty by default.
 */
package com.soldavo.android.bean.graphql.v2

data class FilterLabels(val kinds: Map<String, String> = emptyMap(), val languages: Map<String, String> = emptyMap())
