/*
 * Declares four calls that each return a Response: starting a session, sending a prompt message,
 * and refreshing teasers for one title id or a list.
 */
package o.com.soldavo.android.webservices.manager;

import java.util.ArrayList;

import o.com.soldavo.android.webservices.Response;

public interface ChatAssistantWebService {
    Response getAllTitleTeaserRefresh(ArrayList titles);

    Response getTitleTeaserRefresh(String titleId);

    Response initializeSession();

    Response prompt(String message);
}
