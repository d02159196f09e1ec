/*
 * Declares one call that sends an ordered map of event data and returns a Response.
 */
package com.soldavo.android.webservices.manager;

import java.util.LinkedHashMap;

import com.soldavo.android.webservices.Response;

public interface BusinessAnalyticsWebService {
    Response logEvent(LinkedHashMap eventData);
}
