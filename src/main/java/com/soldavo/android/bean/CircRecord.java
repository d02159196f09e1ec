/*
 * Immutable circulation record for one loan that turns epoch-millisecond due and maximum due times
 * into Date objects at construction; isPastDue compares only the maximum due time with the device
 * clock.
 */
package com.soldavo.android.bean;

import java.io.Serializable;
import java.util.Date;

public class CircRecord implements Serializable {
    public final Long circId;
    public final Date due;
    public final boolean downloadable;
    public final LicenseType licenseType;
    public final Date maxDue;
    public final Long patronId;
    public final boolean renewable;

    public CircRecord(Long circId, Long dueMillis, Long maxDueMillis, boolean renewable, boolean downloadable, LicenseType licenseType, Long patronId) {
        this.circId = circId;
        // Both millisecond arguments are unboxed here, so a null for either throws
        // NullPointerException during construction.
        this.due = new Date(dueMillis.longValue());
        this.maxDue = new Date(maxDueMillis.longValue());
        this.renewable = renewable;
        this.downloadable = downloadable;
        this.licenseType = licenseType;
        this.patronId = patronId;
    }

    /** Past due once maxDue (epoch ms) is before the device clock, as PlayableContent.isPastDue. */
    public boolean isPastDue() {
        return maxDue.getTime() < System.currentTimeMillis();
    }
}
