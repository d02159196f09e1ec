package com.soldavo.android.bean.graphql

import com.soldavo.android.R

enum class Sort {
    NONE {
        override val stringId: Int
            get() = R.string.default_label
    },
    POPULARITY {
        override val stringId: Int
            get() = R.string.popularity
    },
    A_Z {
        override val stringId: Int
            get() = R.string.az_label
    },
    Z_A {
        override val stringId: Int
            get() = R.string.za_label
    },
    RATING {
        override val stringId: Int
            get() = R.string.patron_rating_label
    },
    DISPLAY_DATE {
        override val stringId: Int
            get() = R.string.date_added_label
    },
    RELEASE_DATE {
        override val stringId: Int
            get() = R.string.release_date_label
    };

    abstract val stringId: Int

    companion object {
        @JvmStatic
        fun from(value: String?): Sort {
            // Null or unrecognised names fall back to NONE instead of throwing, since every
            // Throwable is caught.
            return try {
                valueOf(value!!)
            } catch (nsee: Throwable) {
                NONE
            }
        }
    }
}
