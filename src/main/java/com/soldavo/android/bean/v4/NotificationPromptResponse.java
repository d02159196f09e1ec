/*
 * Holds one mutable long timestamp field, which is zero until assigned.
 */
package com.soldavo.android.bean.v4;

public final class NotificationPromptResponse {
    public long timestamp;
}
