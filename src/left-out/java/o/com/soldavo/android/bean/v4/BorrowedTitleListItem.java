/*
 * Extends TitleListItem with mutable action text, completion percent, content id and bundle flag.
 */
package o.com.soldavo.android.bean.v4;

public final class BorrowedTitleListItem extends TitleListItem {
    public String actionText;
    public boolean bingePassBundle;
    public long contentId;
    public int percentComplete;
    public String playAccessibilityContentDescription;
}
