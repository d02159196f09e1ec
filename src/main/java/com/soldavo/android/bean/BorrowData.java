package com.soldavo.android.bean;

import java.util.ArrayList;

public final class BorrowData {
    /**
     * Unset by default, so null until assigned; element type unchecked.
     */
    public ArrayList borrowed;
    /**
     * The server's text about the borrow; null when it sent none.
     */
    public String message;
}
