/*
 * Holds sleep timer options, the selected option index and a trigger time in milliseconds, with
 * value-style equals, hashCode and toString. hashCode and toString also include a fixed custom
 * timer range of 1 to 120 in steps of 1. equals leaves the range out, which is consistent because
 * the range is the same for every instance.
 */
package com.soldavo.android.audio;


import java.util.List;


public final class SleepTimerConfig {
    public final List<SleepTimerOption> options;
    public final int selectedIndex;
    public final long triggerTimeMillis;

    public SleepTimerConfig(List<SleepTimerOption> options, int selectedIndex, long triggerTimeMillis) {
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.triggerTimeMillis = triggerTimeMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SleepTimerConfig)) {
            return false;
        }
        SleepTimerConfig sleepTimerConfig = (SleepTimerConfig) obj;
        // Options compare element by element through List.equals, so order matters.
        if (!this.options.equals(sleepTimerConfig.options)) {
            return false;
        }
        if (this.selectedIndex != sleepTimerConfig.selectedIndex) {
            return false;
        }
        // Compared as a raw long, so configs whose trigger times differ by one millisecond are
        // unequal.
        return this.triggerTimeMillis == sleepTimerConfig.triggerTimeMillis;
    }

    @Override
    public final int hashCode() {
        int combineInt;
        // The custom timer range min, max and step size are fixed values
        combineInt = ((((this.options.hashCode() * 31 + Integer.hashCode(this.selectedIndex)) * 31 + Integer.hashCode(1)) * 31 + Integer.hashCode(120)) * 31 + Integer.hashCode(1)) * 31;
        // Long.hashCode folds the high and low 32 bits together, so times beyond int range still
        // affect the hash.
        return Long.hashCode(this.triggerTimeMillis) + combineInt;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SleepTimerConfig(options=");
        sb.append(this.options);
        sb.append(", selectedIndex=");
        sb.append(this.selectedIndex);
        sb.append(", customTimerRangeMin=1, customTimerRangeMax=120, customTimerRangeStepSize=1, triggerTimeMillis=");
        return sb.append(this.triggerTimeMillis).append(")").toString();
    }
}
