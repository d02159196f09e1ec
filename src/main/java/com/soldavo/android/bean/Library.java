package com.soldavo.android.bean;

import java.io.Serializable;

/**
 * Mutable Serializable library record with public fields.
 */
public final class Library implements Serializable {
    public Long id;
    public String name;
    public String city;
    public String state;
    public String country;
    public boolean autoBorrowsAllowed;
    public boolean pinRequired;
    public String registrationMessage;
    public boolean provisional;
    public Long provisionalStart;
    public Long provisionalEnd;
    public String libraryCardUrl;
    /** Which lending models and features the library offers (enablePpu, enableEst, enableHolds, enableTitleRequests). */
    public boolean isPpuEnabled;
    public boolean isEstEnabled;
    public boolean isHoldsEnabled;
    public boolean isRequestsEnabled;
    /** Set from requiresIPAuthentication: sign-up then needs the library's own network. */
    public boolean isIpAuthenticationRequired;
    /** Lending limits shown on the home tab (circsPerPatronMonth, flexHoldsLimit, holdReservationHours). */
    public int circsPerPatronMonth;
    public int flexHoldsLimit;
    public int holdReservationHours;

    /**
     * Yields only name, so null when name is unset.
     */
    @Override
    public final String toString() {
        return name;
    }
}
