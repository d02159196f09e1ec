/*
 * Wraps a single body text string, which alone decides equality and hashing.
 */
package o.com.soldavo.android.bean.v4;

import androidx.fragment.app.Fragment$$ExternalSyntheticOutline0;

public final class CuratedSearch$IntroText {
    public final String bodyText;

    public CuratedSearch$IntroText(String bodyText) {
        this.bodyText = bodyText;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CuratedSearch$IntroText)) {
            return false;
        }
        CuratedSearch$IntroText introText = (CuratedSearch$IntroText) obj;
        introText.getClass();
        return this.bodyText.equals(introText.bodyText);
    }

    @Override
    public final int hashCode() {
        return this.bodyText.hashCode();
    }

    @Override
    public final String toString() {
        // The printed text always has an empty headerText entry; only bodyText comes from the
        // object's state.
        StringBuilder sb = new StringBuilder("IntroText(headerText=, bodyText=");
        return Fragment$$ExternalSyntheticOutline0.m(sb, this.bodyText, ")");
    }
}
