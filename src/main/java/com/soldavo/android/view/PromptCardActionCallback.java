/*
 * Callback for prompt card actions: an action carrying the lending status and list position, a
 * favorite toggle, and a title click.
 */
package com.soldavo.android.view;

import com.soldavo.android.bean.ChatMessage;
import com.soldavo.android.bean.LendingStatus;

public interface PromptCardActionCallback {
    void onAction(LendingStatus status, ChatMessage.ResponseTitle title, int position);

    void onFavoriteToggled(ChatMessage.ResponseTitle title);

    void onTitleClick(ChatMessage.ResponseTitle title, int position);
}
