/*
 * Holds an int lending window and an auto-borrows flag, compared field by field in equals and
 * combined in hashCode; both are primitives, so no null case arises.
 */
package com.soldavo.android.bean.graphql;

public final class LibraryHoldsInfo {
    public final int lendingWindow;
    public final boolean autoBorrowsEnabled;

    public LibraryHoldsInfo(int lendingWindow, boolean autoBorrowsEnabled) {
        this.lendingWindow = lendingWindow;
        this.autoBorrowsEnabled = autoBorrowsEnabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LibraryHoldsInfo)) {
            return false;
        }
        LibraryHoldsInfo other = (LibraryHoldsInfo) obj;
        if (lendingWindow != other.lendingWindow) {
            return false;
        }
        return autoBorrowsEnabled == other.autoBorrowsEnabled;
    }

    @Override
    public final int hashCode() {
        // Computes lendingWindow*31 plus Boolean.hashCode, which is 1231 for true and 1237 for
        // false; for 14 and true that is 434 + 1231 = 1665.
        return Boolean.hashCode(autoBorrowsEnabled) + (Integer.hashCode(lendingWindow) * 31);
    }

    @Override
    public final String toString() {
        return "LibraryHoldsInfo(lendingWindow=" + lendingWindow + ", autoBorrowsEnabled=" + autoBorrowsEnabled + ")";
    }
}
