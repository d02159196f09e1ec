/*
 * Declares one read-only string property, screenName, for implementers.
 */
package com.soldavo.android.analytics

interface Analytics {
    val screenName: String
}
