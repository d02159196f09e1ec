/*
 * Declares calls that fetch the terms and conditions and privacy policy as strings, and read or
 * set consent to receive emails and notifications.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

public interface ConsentWS
{
    ServerResponse<String> getTermsAndConditions();

    ServerResponse<String> getPrivacyPolicy();

    ServerResponse<Boolean> getConsentReceiveEmails();

    ServerResponse<Void> setConsentReceiveEmails(boolean receiveEmails);

    ServerResponse<Boolean> getConsentReceiveNotifications();

    ServerResponse<Void> setConsentReceiveNotifications(boolean receiveNotifications);
}
