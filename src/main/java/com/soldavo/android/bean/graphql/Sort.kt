/*
 * Lists sort orders for title lists, each tied to a view id and a label string resource, and from
 * restores a constant from a stored name. Unlike FavoritesSort, this set also includes POPULARITY
 * and RATING.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.R

enum class Sort {
    NONE {
        override val viewId: Int
            get() = R.id.default_sort

        override val stringId: Int
            get() = R.string.default_label
    },
    POPULARITY {
        override val viewId: Int
            get() = R.id.popularity

        override val stringId: Int
            get() = R.string.popularity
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
    RATING {
        override val viewId: Int
            get() = R.id.rating

        override val stringId: Int
            get() = R.string.patron_rating_label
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

    // The id of the sort's radio button in the sort tab.
    abstract val viewId: Int
    abstract val stringId: Int

    companion object {
        @JvmStatic
        fun from(value: String?): Sort {
            return try {
                valueOf(value!!)
            } catch (nsee: Throwable) {
                NONE
            }
        }
    }
}
