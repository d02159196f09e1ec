/*
 * Lists the license filter choices, each giving a string resource for its visible label and
 * another for its content description. ALL, PPU and EST use the same resources as LicenseType's
 * NONE, PPU and EST.
 */
package com.soldavo.android.bean

import com.soldavo.android.R

enum class LicenseFilterType {

    ALL {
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

    /**
     * Every constant must override both methods, so a new filter needs both resources.
     */
    abstract fun getStringId(): Int
    abstract fun getContentDescriptionId(): Int

    companion object

}
