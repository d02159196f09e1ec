package com.soldavo.android.webservices.manager;

/**
 * Single type combining the analytics and chat assistant calls.
 */
public interface WebService extends BusinessAnalyticsWebService, ChatAssistantWebService {
}
