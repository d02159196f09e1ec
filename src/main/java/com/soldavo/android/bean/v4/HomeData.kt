/*
 * Immutable bundle of feature flags, promo and title lists, enabled kinds, up to three optional
 * static promos, four optional popular-title groups and a per-kind carousel map.
 */
package com.soldavo.android.bean.v4

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName

/**
 * The Promo and HomePopularTitles fields are nullable, so readers must handle their absence;
 * kindCarouselTitles holds at most one HomePopularTitles per KindName key.
 */
data class HomeData(val kidsModeEnabled: Boolean,
                    val ppuEnabled: Boolean,
                    val estEnabled: Boolean,

                    val promos: List<Any>,

                    val enabledKinds: List<Kind>,

                    val recentlyBorrowedTitles: List<Any>,
                    val recommendedTitles: List<Any>,
                    val recentFavorites: List<Any>,

                    val staticPromo1: Promo?,
                    val staticPromo2: Promo?,
                    val staticPromo3: Promo?,

                    val popularInstantEbooks: HomePopularTitles?,
                    val popularFlexEbooks: HomePopularTitles?,
                    val popularInstantAudiobooks: HomePopularTitles?,
                    val popularFlexAudiobooks: HomePopularTitles?,

                    val kindCarouselTitles: Map<KindName, HomePopularTitles>)
