/*
 * An immutable value holding display settings for a title-list presenter: an estEnabled flag,
 * orientation, single-kind layout with its item height, release-date display and header
 * suppression. The constructor takes a bitmask that swaps chosen arguments for false or 0, so a
 * caller can pass placeholders for the ones it leaves out. equals, hashCode and toString all cover
 * the same six fields.
 */
package o.com.soldavo.android.ui.recyclerview.v2.presenter;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;

public final class TitleListItemPresenter$Configuration {
    public final boolean estEnabled;
    public final boolean isHorizontalOrientation;
    public final boolean isSingleKind;
    public final boolean showReleaseDate;
    /**
     * Forced to 0 when bit 8 of the mask is set. No range is checked otherwise, so a negative
     * height is stored as given.
     */
    public final int singleKindItemHeight;
    public final boolean suppressHeader;

    /* defaultsMask 中置位的参数使用默认值 */
    public TitleListItemPresenter$Configuration(boolean estEnabled, boolean isHorizontalOrientation, boolean isSingleKind, int singleKindItemHeight, boolean showReleaseDate, boolean suppressHeader, int defaultsMask) {
        // The mask bits map as follows: 2 is isHorizontalOrientation, 4 is isSingleKind, 8 is
        // singleKindItemHeight, 16 is showReleaseDate and 32 is suppressHeader. Bit 1 is never
        // tested, so estEnabled always keeps the value passed in. For example, a mask of 40 (8+32)
        // sets the height to 0 and suppressHeader to false and leaves the rest as given.
        isHorizontalOrientation = (defaultsMask & 2) != 0 ? false : isHorizontalOrientation;
        isSingleKind = (defaultsMask & 4) != 0 ? false : isSingleKind;
        singleKindItemHeight = (defaultsMask & 8) != 0 ? 0 : singleKindItemHeight;
        showReleaseDate = (defaultsMask & 16) != 0 ? false : showReleaseDate;
        suppressHeader = (defaultsMask & 32) != 0 ? false : suppressHeader;
        this.estEnabled = estEnabled;
        this.isHorizontalOrientation = isHorizontalOrientation;
        this.isSingleKind = isSingleKind;
        this.singleKindItemHeight = singleKindItemHeight;
        this.showReleaseDate = showReleaseDate;
        this.suppressHeader = suppressHeader;
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares fields one by one after the identity check, and the first mismatch returns
        // false.
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof TitleListItemPresenter$Configuration)) {
            return false;
        }
        TitleListItemPresenter$Configuration configuration = (TitleListItemPresenter$Configuration) obj;
        if (this.estEnabled != configuration.estEnabled) {
            return false;
        }
        if (this.isHorizontalOrientation != configuration.isHorizontalOrientation) {
            return false;
        }
        if (this.isSingleKind != configuration.isSingleKind) {
            return false;
        }
        if (this.singleKindItemHeight != configuration.singleKindItemHeight) {
            return false;
        }
        if (this.showReleaseDate != configuration.showReleaseDate) {
            return false;
        }
        return this.suppressHeader == configuration.suppressHeader;
    }

    @Override
    public final int hashCode() {
        // Mixes in every field that equals compares, so adding or removing a field means changing
        // both methods.
        return Boolean.hashCode(this.suppressHeader) + Scale$$ExternalSyntheticOutline0.m(Scale$$ExternalSyntheticOutline0.m$2(this.singleKindItemHeight, Scale$$ExternalSyntheticOutline0.m(Scale$$ExternalSyntheticOutline0.m(Boolean.hashCode(this.estEnabled) * 31, 31, this.isHorizontalOrientation), 31, this.isSingleKind), 31), 31, this.showReleaseDate);
    }

    @Override
    public final String toString() {
        // Fields print in the constructor's parameter order, for example
        // Configuration(estEnabled=false, ..., suppressHeader=true).
        StringBuilder sb = new StringBuilder("Configuration(estEnabled=");
        sb.append(this.estEnabled);
        sb.append(", isHorizontalOrientation=");
        sb.append(this.isHorizontalOrientation);
        sb.append(", isSingleKind=");
        sb.append(this.isSingleKind);
        sb.append(", singleKindItemHeight=");
        sb.append(this.singleKindItemHeight);
        sb.append(", showReleaseDate=");
        sb.append(this.showReleaseDate);
        sb.append(", suppressHeader=");
        sb.append(this.suppressHeader);
        sb.append(")");
        return sb.toString();
    }
}
