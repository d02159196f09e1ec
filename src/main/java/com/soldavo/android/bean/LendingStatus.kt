/*
 * Enumerates lending states and maps each one to a string resource id for its availability label,
 * with several states sharing a label. Text is parsed through fromString, which turns any
 * unmatched input into NONE instead of throwing.
 */
package com.soldavo.android.bean

import com.soldavo.android.R

enum class LendingStatus {

    BORROW {
        override fun getStringId(): Int {
            return R.string.available_availability_label
        }
    },
    BORROWED {
        override fun getStringId(): Int {
            return R.string.borrowed_availability_label
        }
    },
    /**
     * Shows the same label as BORROWED, so the two states read alike on screen.
     */
    BORROWED_IN_BUNDLE {
        override fun getStringId(): Int {
            return R.string.borrowed_availability_label
        }
    },
    HOLD {
        override fun getStringId(): Int {
            return R.string.hold_availability_label
        }
    },
    HELD {
        override fun getStringId(): Int {
            return R.string.waiting_hold_availability_label
        }
    },
    REQUEST {
        override fun getStringId(): Int {
            return R.string.request_availability_label
        }
    },
    REQUESTED {
        override fun getStringId(): Int {
            return R.string.requested_availability_label
        }
    },
    COMING_SOON {
        override fun getStringId(): Int {
            return R.string.coming_soon_availability_label
        }
    },
    /**
     * Delegates to COMING_SOON, so changing that label also changes this one and
     * COMING_SOON_NOT_AVAILABLE.
     */
    COMING_SOON_HELD {
        override fun getStringId(): Int {
            return COMING_SOON.getStringId()
        }
    },
    COMING_SOON_NOT_AVAILABLE {
        override fun getStringId(): Int {
            return COMING_SOON.getStringId()
        }
    },
    NOT_AVAILABLE {
        override fun getStringId(): Int {
            return R.string.unavailable_availability_label
        }
    },
    NONE {
        override fun getStringId(): Int {
            return R.string.none_label
        }
    };

    abstract fun getStringId(): Int

    companion object {

        /**
         * valueOf is case-sensitive: "HELD" gives HELD, while "held", an unknown name or null (s!!
         * throws and is caught below) all give NONE.
         */
        fun fromString(s: String?): LendingStatus {
            return try {
                valueOf(s!!)
            } catch (ignored: Throwable) {
                NONE
            }
        }
    }

}
