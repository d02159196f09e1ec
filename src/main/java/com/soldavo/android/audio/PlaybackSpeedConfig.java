/*
 * Holds playback speed presets, the selected preset index and a custom speed. Equality, hashing
 * and text are built from these three plus a fixed custom range of 0.5 to 4.0 in 0.1 steps. The
 * range enters equals, hashCode and toString only as constants, so it never tells two instances
 * apart.
 */
package com.soldavo.android.audio;

import java.util.List;


public final class PlaybackSpeedConfig {
    public final List<Float> presets;
    public final int selectedPresetIndex;
    public final float selectedCustomValue;

    public PlaybackSpeedConfig(List<Float> presets, int selectedPresetIndex, float selectedCustomValue) {
        this.presets = presets;
        this.selectedPresetIndex = selectedPresetIndex;
        this.selectedCustomValue = selectedCustomValue;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackSpeedConfig)) {
            return false;
        }
        PlaybackSpeedConfig playbackSpeedConfig = (PlaybackSpeedConfig) obj;
        // Presets compare with List.equals, so both order and each Float value must match.
        if (!this.presets.equals(playbackSpeedConfig.presets)) {
            return false;
        }
        // Once presets and index match, the custom value decides through Float.compare. That
        // counts NaN as equal to NaN and 0.0f as unequal to -0.0f, unlike ==.
        if (this.selectedPresetIndex != playbackSpeedConfig.selectedPresetIndex) {
            return false;
        }
        // The custom range min, max and step size are fixed values
        return Float.compare(0.5f, 0.5f) == 0 && Float.compare(4.0f, 4.0f) == 0 && Float.compare(0.1f, 0.1f) == 0 && Float.compare(this.selectedCustomValue, playbackSpeedConfig.selectedCustomValue) == 0;
    }

    @Override
    public final int hashCode() {
        int combineFloat;
        // Each term multiplies the running total by 31 in the same field order as equals. The
        // three range constants add the same amount for every instance.
        combineFloat = ((((this.presets.hashCode() * 31 + Integer.hashCode(this.selectedPresetIndex)) * 31 + Float.hashCode(0.5f)) * 31 + Float.hashCode(4.0f)) * 31 + Float.hashCode(0.1f)) * 31;
        return Float.hashCode(this.selectedCustomValue) + combineFloat;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PlaybackSpeedConfig(presets=");
        sb.append(this.presets);
        sb.append(", selectedPresetIndex=");
        sb.append(this.selectedPresetIndex);
        sb.append(", customRangeMin=0.5, customRangeMax=4.0, customRangeStepSize=0.1, selectedCustomValue=");
        sb.append(this.selectedCustomValue);
        sb.append(")");
        return sb.toString();
    }
}
