/*
 * Immutable pair of a lending window and an auto-borrows flag, compared, hashed and printed by
 * both fields.
 */
package o.com.soldavo.android.bean.graphql;

public final class LibraryHoldsInfo {
    public final boolean autoBorrowsEnabled;
    public final int lendingWindow;

    /**
     * Argument order is lendingWindow then autoBorrowsEnabled, the reverse of the field
     * declarations.
     */
    public LibraryHoldsInfo(int lendingWindow, boolean autoBorrowsEnabled) {
        this.lendingWindow = lendingWindow;
        this.autoBorrowsEnabled = autoBorrowsEnabled;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LibraryHoldsInfo)) {
            return false;
        }
        LibraryHoldsInfo libraryHoldsInfo = (LibraryHoldsInfo) other;
        return this.lendingWindow == libraryHoldsInfo.lendingWindow && this.autoBorrowsEnabled == libraryHoldsInfo.autoBorrowsEnabled;
    }

    public final int hashCode() {
        // Computed as lendingWindow·31 plus the Boolean hash; e.g. window 14 with true gives 434 +
        // 1231 = 1665.
        return Boolean.hashCode(this.autoBorrowsEnabled) + (Integer.hashCode(this.lendingWindow) * 31);
    }

    public final String toString() {
        return "LibraryHoldsInfo(lendingWindow=" + this.lendingWindow + ", autoBorrowsEnabled=" + this.autoBorrowsEnabled + ")";
    }
}
