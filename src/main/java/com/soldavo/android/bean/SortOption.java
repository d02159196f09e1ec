/*
 * Four sort orders as a plain enum with no attached data.
 */
package com.soldavo.android.bean;

public enum SortOption
{
    TOP, RECENT, AZ, PATRON_RATING
}
