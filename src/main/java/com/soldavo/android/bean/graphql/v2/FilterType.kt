/*
 * Enumerates filter kinds and marks each with a Boolean flag. LICENSE, AVAILABILITY, SORT and
 * UNKNOWN report true, and the remaining eight report false.
 */
package com.soldavo.android.bean.graphql.v2

enum class FilterType {
    LICENSE {
        override val isCustomFilter: Boolean
            get() = true
    },
    KIND {
        override val isCustomFilter: Boolean
            get() = false
    },
    RATING {
        override val isCustomFilter: Boolean
            get() = false
    },
    RELEASE_DATE {
        override val isCustomFilter: Boolean
            get() = false
    },
    DISPLAY_DATE {
        override val isCustomFilter: Boolean
            get() = false
    },
    LANGUAGE {
        override val isCustomFilter: Boolean
            get() = false
    },
    CHILDREN {
        override val isCustomFilter: Boolean
            get() = false
    },
    PARENTAL_ADVISORY {
        override val isCustomFilter: Boolean
            get() = false
    },
    ABRIDGED {
        override val isCustomFilter: Boolean
            get() = false
    },
    AVAILABILITY {
        override val isCustomFilter: Boolean
            get() = true
    },
    SORT {
        override val isCustomFilter: Boolean
            get() = true
    },
    UNKNOWN {
        override val isCustomFilter: Boolean
            get() = true
    };

    /**
     * Every constant overrides this with a constant getter, so the value is fixed per type.
     * Because the property is abstract, adding a new constant requires choosing its value.
     */
    abstract val isCustomFilter: Boolean
}
