/*
 * Immutable value holder that bundles promo lists, several title lists, publishers, collections
 * and binge-pass titles with two boolean flags into one object.
 */
package com.soldavo.android.bean.v4

import com.soldavo.android.bean.BrowseCollection
import com.soldavo.android.bean.Publisher

/**
 * Because this is a data class, equals, hashCode and copy cover every constructor field, so two
 * instances are equal only when all lists and flags match.
 */
data class BrowseKindData(val estEnabled: Boolean,

                          val marqueePromos: List<Any>,
                          val staticPromos: List<Any>,

                          val popularTitles: List<Any>,
                          val popularFlexTitles: List<Any>,
                          val popularInstantTitles: List<Any>,

                          val featuredTitles: List<Any>,
                          val recommendedTitles: List<Any>,
                          val recentTitles: List<Any>,

                          val publishers: List<Publisher>,

                          val collections: List<BrowseCollection>,

                          val bingePassTitles: List<TitleListItem>,

                          val authenticated: Boolean)
