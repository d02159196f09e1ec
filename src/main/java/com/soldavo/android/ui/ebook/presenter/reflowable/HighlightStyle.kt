/*
 * Maps each of six highlight styles to a fixed CSS class name: every constant overrides the
 * abstract cssClassName getter, so highlighted text can be tagged by class.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

enum class HighlightStyle {

    STYLE_1 {
        override val cssClassName: String
            get() = "hoopla-highlight-style-1"
    },

    STYLE_2 {
        override val cssClassName: String
            get() = "hoopla-highlight-style-2"
    },

    STYLE_3 {
        override val cssClassName: String
            get() = "hoopla-highlight-style-3"
    },

    STYLE_4 {
        override val cssClassName: String
            get() = "hoopla-highlight-style-4"
    },

    STYLE_5 {
        override val cssClassName: String
            get() = "hoopla-highlight-style-5"
    },

    STYLE_6 {
        override val cssClassName: String
            get() = "hoopla-highlight-style-6"
    };

    /**
     * Every constant returns a distinct class name, and a new constant must override this getter
     * or the enum will not compile.
     */
    abstract val cssClassName: String

    companion object {

    }

}
