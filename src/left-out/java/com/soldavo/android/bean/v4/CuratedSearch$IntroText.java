/*
 * Immutable holder of one body text string; equality, hash code and string form all come from that
 * single field.
 */
package com.soldavo.android.bean.v4;

public final class CuratedSearch$IntroText {
    public final String bodyText;

    public CuratedSearch$IntroText(String bodyText) {
        this.bodyText = bodyText;
    }

    /**
     * A null bodyText makes equals and hashCode throw NullPointerException, so construct it with a
     * non-null string.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CuratedSearch$IntroText)) {
            return false;
        }
        CuratedSearch$IntroText curatedSearch$IntroText = (CuratedSearch$IntroText) obj;
        curatedSearch$IntroText.getClass();
        if (this.bodyText.equals(curatedSearch$IntroText.bodyText)) {
            return true;
        }
        return false;
    }

    public final String toString() {
        return new StringBuilder("IntroText(headerText=, bodyText=").append(this.bodyText).append(")").toString();
    }

    public final int hashCode() {
        return this.bodyText.hashCode();
    }
}
