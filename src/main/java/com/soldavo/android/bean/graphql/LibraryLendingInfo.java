/*
 * Holds two int counts fixed in the constructor; with no equals override, two instances are equal
 * only when they are the same object.
 */
package com.soldavo.android.bean.graphql;

public final class LibraryLendingInfo {
    public final int instantBorrowsPerMonth;
    public final int flexBorrows;

    public LibraryLendingInfo(int instantBorrowsPerMonth, int flexBorrows) {
        this.instantBorrowsPerMonth = instantBorrowsPerMonth;
        this.flexBorrows = flexBorrows;
    }
}
