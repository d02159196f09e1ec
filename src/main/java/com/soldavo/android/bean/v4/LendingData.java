/*
 * Serializable holder for a lending message string and a list of borrowed Title objects, stored
 * and returned as the same references.
 */
package com.soldavo.android.bean.v4;

import com.soldavo.android.bean.Title;

import java.io.Serializable;
import java.util.List;

public final class LendingData implements Serializable
{

    private String lendingMessage;
    private List<Title> borrowedTitles;

    public final String getLendingMessage()
    {
        return lendingMessage;
    }

    public final void setLendingMessage(String lendingMessage)
    {
        this.lendingMessage = lendingMessage;
    }

    public final List<Title> getBorrowedTitles()
    {
        return borrowedTitles;
    }

    public final void setBorrowedTitles(List<Title> borrowedTitles)
    {
        this.borrowedTitles = borrowedTitles;
    }
}
