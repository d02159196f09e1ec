/*
 * Lists sort orders for favourites, each tied to a view id and a label string, several of them the
 * same resources that Sort uses. from restores a constant from its stored name, and the companion
 * also returns a reduced set made of the first three constants.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.R

enum class FavoritesSort {
    NONE {
        override val viewId: Int
            get() = R.id.default_sort

        override val stringId: Int
            get() = R.string.default_label
    },
    A_Z {
        override val viewId: Int
            get() = R.id.a_z

        override val stringId: Int
            get() = R.string.az_label
    },
    Z_A {
        override val viewId: Int
            get() = R.id.z_a

        override val stringId: Int
            get() = R.string.za_label
    },
    DISPLAY_DATE {
        override val viewId: Int
            get() = R.id.date_added

        override val stringId: Int
            get() = R.string.date_added_label
    },
    RELEASE_DATE {
        override val viewId: Int
            get() = R.id.release_date

        override val stringId: Int
            get() = R.string.release_date_label
    };

    abstract val viewId: Int
    abstract val stringId: Int

    companion object {
        @JvmStatic
        fun from(value: String?): FavoritesSort {
            return try {
                valueOf(value!!)
            } catch (nsee: Throwable) {
                NONE
            }
        }

        @JvmStatic
        fun getFavoriteArtistOrSeriesSortArray(): Array<FavoritesSort> {
            return arrayOf(NONE, A_Z, Z_A)
        }
    }
}
