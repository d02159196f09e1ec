package com.soldavo.android.bean.graphql

/**
 * A list row that stands in for missing content and shows only a message.
 */
class EmptyState(val text: String)
