/*
 * Maps each availability filter option to a view id, a label string and a content description
 * resource, and the companion decides which options to offer from the three flags in
 * AvailabilityFilterInfo. AVAILABLE_NOW, COMING_SOON and TITLE_REQUEST share one content
 * description resource, while ALL_TITLES and ALL_HOOPLA_TITLES each have their own.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.R
import com.soldavo.android.bean.AvailabilityFilterInfo

enum class AvailabilityType {
    ALL_TITLES {
        override val viewId: Int
            get() = R.id.all_titles

        override val stringId: Int
            get() = R.string.all_titles_label

        override val contentDescriptionId: Int
            get() = R.string.all_titles_content_description
    },
    AVAILABLE_NOW {
        override val viewId: Int
            get() = R.id.available_now

        override val stringId: Int
            get() = R.string.available_now_label

        override val contentDescriptionId: Int
            get() = R.string.availability_type_content_description
    },
    COMING_SOON {
        override val viewId: Int
            get() = R.id.coming_soon

        override val stringId: Int
            get() = R.string.coming_soon_label

        override val contentDescriptionId: Int
            get() = R.string.availability_type_content_description
    },
    TITLE_REQUEST {
        override val viewId: Int
            get() = R.id.title_request

        override val stringId: Int
            get() = R.string.title_request_label

        override val contentDescriptionId: Int
            get() = R.string.availability_type_content_description
    },
    ALL_HOOPLA_TITLES {
        override val viewId: Int
            get() = R.id.all_hoopla_titles

        override val stringId: Int
            get() = R.string.all_hoopla_titles_label

        override val contentDescriptionId: Int
            get() = R.string.all_hoopla_titles_content_description
    };

    abstract val viewId: Int
    abstract val stringId: Int
    abstract val contentDescriptionId: Int

    companion object {
        fun asDisplayableAvailabilities(
            availabilityFilterInfo: AvailabilityFilterInfo
        ): Array<AvailabilityType> {
            // The order of the branches matters: the second case is a narrower form of the third,
            // so it must be tested first. With ppuEnabled true and estEnabled false, requests off
            // gives no options and requests on gives ALL_TITLES, TITLE_REQUEST and
            // ALL_HOOPLA_TITLES. Any other combination with requests on gives all five constants
            // in declaration order. For example, ppuEnabled false, estEnabled true and
            // requestsEnabled false falls through to the last branch.
            return if (availabilityFilterInfo.ppuEnabled && !availabilityFilterInfo.estEnabled && !availabilityFilterInfo.requestsEnabled) {
                emptyArray()
            } else if (availabilityFilterInfo.ppuEnabled && !availabilityFilterInfo.estEnabled && availabilityFilterInfo.requestsEnabled) {
                arrayOf(ALL_TITLES, TITLE_REQUEST, ALL_HOOPLA_TITLES)
            } else if (availabilityFilterInfo.requestsEnabled) {
                values()
            } else {
                arrayOf(ALL_TITLES, AVAILABLE_NOW, COMING_SOON)
            }
        }
    }
}
