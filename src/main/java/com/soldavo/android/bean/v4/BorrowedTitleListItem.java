/*
 * TitleListItem subclass adding mutable borrow fields; the strings start null, the numbers 0 and
 * the flag false.
 */
package com.soldavo.android.bean.v4;

public final class BorrowedTitleListItem extends TitleListItem {
    public String actionText;
    public boolean bingePassBundle;
    public long contentId;
    public int percentComplete;
    public String playAccessibilityContentDescription;
}
