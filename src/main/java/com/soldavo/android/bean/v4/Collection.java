package com.soldavo.android.bean.v4;

import java.io.Serializable;

/**
 * Serializable holder. id and label are null until assigned.
 */
public final class Collection implements Serializable {
    public Long id;
    public String label;
}
