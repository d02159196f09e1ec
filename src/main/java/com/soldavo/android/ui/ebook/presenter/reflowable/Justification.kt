/*
 * Maps three justification choices to CSS text-align values, with DEFAULT giving inherit so the
 * surrounding alignment stays in effect.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

enum class Justification {

    DEFAULT {
        override val cssValue: String
            get() = "inherit"
    },

    LEFT {
        override val cssValue: String
            get() = "left"
    },

    FULL {
        override val cssValue: String
            get() = "justify"
    };

    abstract val cssValue: String

}
