/*
 * Extends TitleListItem with a completion percent and a bundle flag.
 */
package o.com.soldavo.android.bean.v4;

public final class HomeBorrowedTitleListItem extends TitleListItem {
    public boolean isBingePassBundle;
    public int percentComplete;
}
