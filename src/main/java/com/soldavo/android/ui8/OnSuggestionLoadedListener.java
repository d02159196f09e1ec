package com.soldavo.android.ui8;

import com.soldavo.android.bean.Suggestion;

/**
 * OnSuggestionLoadedListener allows clients to be notified when a suggestion has been loaded.
 */
public interface OnSuggestionLoadedListener {

    /**
     * Receives the suggestion that has finished loading.
     */
    void onSuggestionLoaded(Suggestion suggestion);

}
