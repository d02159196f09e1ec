/*
 * Five constants, UNKNOWN and four country codes, with no fields.
 */
package com.soldavo.android.bean;

public enum Country {
    UNKNOWN,
    US,
    CA,
    AU,
    NZ;
}
