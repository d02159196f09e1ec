/*
 * Serializable bag of public mutable fields for a problem report; every field starts null.
 */
package com.soldavo.android.bean;

import java.io.Serializable;

public final class ErrorReport implements Serializable {
    public Long kindId;
    public String title;
    public String issues;
    public String note;
    public String sapId;
    public Long patronId;
}
