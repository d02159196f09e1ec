/*
 * Adds string borrow date, return date, circId and status to TitleListItem.
 */
package com.soldavo.android.bean.v4;

public final class HistoryTitleListItem extends TitleListItem {
    public String borrowDate;
    public String circId;
    public String returnDate;
    public String status;
}
