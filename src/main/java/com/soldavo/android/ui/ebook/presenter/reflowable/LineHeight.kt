/*
 * Maps line-height choices to dimension resource ids, with each constant overriding the abstract
 * getter.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import com.soldavo.android.R

enum class LineHeight {

    DEFAULT {
        // DEFAULT gives -1 instead of an R.dimen id, so it acts as a marker value rather than one
        // of the dimension ids the other constants return.
        override val lineHeightResourceId: Int
            get() = -1
    },

    SMALL {
        override val lineHeightResourceId: Int
            get() = R.dimen.small_line_height
    },

    MEDIUM {
        override val lineHeightResourceId: Int
            get() = R.dimen.medium_line_height
    },

    LARGE {
        override val lineHeightResourceId: Int
            get() = R.dimen.large_line_height
    };

    abstract val lineHeightResourceId: Int

}
