/*
 * Holds a shared sentinel id, -1, for marking an invalid id.
 */
package com.soldavo.android.app;

public abstract class Globals {
    public static final Long INVALID_ID = (-1L);
}
