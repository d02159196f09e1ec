package com.soldavo.android.analytics

/**
 * Each value is the slot index passed to Fields.customDimension. Slots match by number, not by
 * declaration order.
 */
enum class CustomDimensionIndex(val value: Int) {
    DEVICE_NAME(12),  // Device name
    PATRON_ID(1),     // Patron ID
    USER_STATUS(9),   // User status
    FIRST_ACTIVITY(6),// First action in the app session
    LAST_ACTIVITY(7), // Last action in the app session
    KIDS_MODE(11),    // Is in kids mode
    EVENT_SOURCE(10), // Where was this event initiated from
    CONTENT_ID(4),    // Content ID
    KIND_ID(3),       // Kind ID
    TITLE_ID(5),      // Title ID
    SECONDS(14),      // Seconds or duration
    LIBRARY_ID(2),    // Library ID
    ID(8),            // Identifier
    APP_VERSION(13);  // Version of the app at time of event
}
