/*
 * Model with no fields in which every instance is equal to every other. hashCode and toString both
 * use the constant id 18865822; Long.hashCode returns that same int because the value fits in 32
 * bits.
 */
package com.soldavo.android.compose.tv.titleDetails;

public final class TitleDetailsModel {
    public TitleDetailsModel() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TitleDetailsModel)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(18865822L);
    }

    @Override
    public final String toString() {
        return "TitleDetailsModel(id=18865822)";
    }
}
