package com.soldavo.android.bean;

import java.util.ArrayList;

public final class BorrowData {
    /**
     * The borrowed titles; unset by default, so null until assigned.
     */
    public ArrayList<Title> borrowed;
    /**
     * The server's text about the borrow; null when it sent none.
     */
    public String message;
}
