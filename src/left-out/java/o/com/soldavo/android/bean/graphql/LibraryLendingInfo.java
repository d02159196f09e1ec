/*
 * Immutable pair of a monthly instant-borrow count and a flex-borrow count, with no custom equals
 * or hashCode, so instances compare by identity.
 */
package o.com.soldavo.android.bean.graphql;

public final class LibraryLendingInfo {
    public final int flexBorrows;
    public final int instantBorrowsPerMonth;

    public LibraryLendingInfo(int instantBorrowsPerMonth, int flexBorrows) {
        this.instantBorrowsPerMonth = instantBorrowsPerMonth;
        this.flexBorrows = flexBorrows;
    }
}
