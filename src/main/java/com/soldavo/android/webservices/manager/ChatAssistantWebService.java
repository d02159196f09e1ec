/*
 * Declares four operations: one taking a raw ArrayList, two taking one string each, and one taking
 * no arguments.
 */
package com.soldavo.android.webservices.manager;

import com.soldavo.android.webservices.Response;

import java.util.ArrayList;

/**
 * Chat assistant calls, each returning a Response.
 */
public interface ChatAssistantWebService {
    Response getAllTitleTeaserRefresh(ArrayList arrayList);

    Response getTitleTeaserRefresh(String str);

    Response initializeSession();

    Response prompt(String str);
}
