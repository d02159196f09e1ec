package com.soldavo.android.bean;

/**
 * Mutable holder for patron account and library-card fields; the settings are boxed Booleans, so
 * each starts null rather than false.
 */
public final class PatronData {
    public Long libraryId;
    public String email;
    public String password;
    public String libraryCard;
    public String libraryPIN;
    public Boolean autoCheckoutHolds;
    public Boolean sendHoldEmails;
    public Boolean sendHoldPushNotifications;
    public Boolean historyHidden;
    public Boolean consentEmail;
    public Boolean consentNotification;
}
