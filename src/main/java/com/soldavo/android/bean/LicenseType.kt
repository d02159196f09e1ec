/*
 * Names a title's license type and maps each one to label and content-description string
 * resources. NONE shows the all-types text, matching LicenseFilterType.ALL, and fromString is the
 * lenient parser.
 */
package com.soldavo.android.bean

import com.soldavo.android.R

enum class LicenseType {

    NONE {
        override fun getStringId(): Int {
            return R.string.all_borrow_types_label
        }

        override fun getContentDescriptionId(): Int {
            return R.string.all_types_content_description
        }

    },
    PPU {
        override fun getStringId(): Int {
            return R.string.instant_borrow_label
        }

        override fun getContentDescriptionId(): Int {
            return R.string.instant_borrow_content_description
        }
    },
    EST {
        override fun getStringId(): Int {
            return R.string.flex_borrow_label
        }

        override fun getContentDescriptionId(): Int {
            return R.string.flex_borrow_content_description
        }
    };

    abstract fun getStringId(): Int
    abstract fun getContentDescriptionId(): Int

    companion object {
        /**
         * Exact, case-sensitive name match: "PPU" gives PPU, while "ppu", null, "NONE" or any
         * other text gives NONE, and it never throws.
         */
        fun fromString(s: String?): LicenseType {
            return if (s == PPU.name) {
                PPU
            } else if (s == EST.name) {
                EST
            } else {
                NONE
            }
        }
    }
}
