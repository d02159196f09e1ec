/*
 * TitleListItem subclass adding a bundle flag and a completion percentage, which stay false and 0
 * until set.
 */
package com.soldavo.android.bean.v4;

public final class HomeBorrowedTitleListItem extends TitleListItem {
    public boolean isBingePassBundle;
    public int percentComplete;
}
