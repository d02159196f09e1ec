package com.soldavo.android.webservices.manager;

import com.soldavo.android.webservices.GenericResponse;

import java.util.ArrayList;

/**
 * Chat assistant calls, each returning a GenericResponse.
 */
public interface ChatAssistantWebService {
    /**
     * Raw ArrayList; the signature fixes no element type.
     */
    GenericResponse getAllTitleTeaserRefresh(ArrayList arrayList);

    GenericResponse getTitleTeaserRefresh(String str);

    GenericResponse initializeSession();

    GenericResponse prompt(String str);
}
