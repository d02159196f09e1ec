/*
 * Declares one operation that purges stored data and reports the outcome as a boolean.
 */
package com.soldavo.android.hls;

public interface DataService {

    boolean purgeData();
}
