/*
 * Lists publisher sort orders, pairing each with a view id and a label string resource. from
 * parses a saved name, and getPublishersSortArray gives the order the choices are offered in.
 */
package com.soldavo.android.bean

import com.soldavo.android.R

enum class PublisherSort {

    A_Z {
        override fun getViewId(): Int {
            return R.id.a_z
        }

        override fun getStringId(): Int {
            return R.string.az_label
        }
    },

    Z_A {
        override fun getViewId(): Int {
            return R.id.z_a
        }

        override fun getStringId(): Int {
            return R.string.za_label
        }
    },

    POPULARITY {
        override fun getViewId(): Int {
            return R.id.popularity
        }

        override fun getStringId(): Int {
            return R.string.popular_label
        }
    };

    abstract fun getViewId(): Int
    abstract fun getStringId(): Int

    companion object {

        // Unknown or missing names fall back to POPULARITY
        @JvmStatic
        fun from(s: String?): PublisherSort {
            // A null input makes s!! throw, and the catch also turns that into POPULARITY.
            return try {
                valueOf(s!!)
            } catch (ignored: Throwable) {
                POPULARITY
            }
        }

        @JvmStatic
        fun getPublishersSortArray(): Array<PublisherSort> {
            // POPULARITY comes first here although A_Z is declared first; each call builds a new
            // array.
            return arrayOf(POPULARITY, A_Z, Z_A)
        }

    }

}
