/*
 * Immutable chat state joining a loading flag, a MessagesData value and the isPPUOnly flag,
 * compared and hashed field by field.
 */
package com.soldavo.android.bean;

public final class ChatStateData {
    public final boolean isPPUOnly;
    public final boolean loading;
    public final MessagesData messagesData;

    /**
     * Arguments come as loading, messagesData, isPPUOnly, unlike the field declaration order.
     */
    public ChatStateData(boolean loading, MessagesData messagesData, boolean isPPUOnly) {
        this.loading = loading;
        this.messagesData = messagesData;
        this.isPPUOnly = isPPUOnly;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChatStateData)) {
            return false;
        }
        ChatStateData chatStateData = (ChatStateData) other;
        // equals and hashCode both call methods on messagesData, so it must not be null.
        return this.loading == chatStateData.loading && this.messagesData.equals(chatStateData.messagesData) && this.isPPUOnly == chatStateData.isPPUOnly;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int i = Boolean.hashCode(this.loading) * 31;
        // Hashes in constructor order: loading, then messagesData, then isPPUOnly, each step
        // multiplied by 31.
        return ((this.messagesData.hashCode() + i) * 31) + Boolean.hashCode(this.isPPUOnly);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "ChatStateData(loading=" + this.loading + ", messagesData=" + this.messagesData + ", isPPUOnly=" + this.isPPUOnly + ")";
    }
}
