package com.soldavo.android.audio;

import androidx.fragment.app.Fragment$$ExternalSyntheticOutline0;

import java.util.List;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;

/**
 * Sleep timer picker state; the custom timer range is fixed at 1 to 120 in steps of 1.
 */
public final class SleepTimerConfig {
    public final List<SleepTimerOption> options;
    public final int selectedIndex;
    public final long triggerTimeMillis;

    public SleepTimerConfig(List<SleepTimerOption> arrayList, int i, long j) {
        this.options = arrayList;
        this.selectedIndex = i;
        this.triggerTimeMillis = j;
    }

    /**
     * Compares options, selected index and exact trigger time; the fixed range plays no part.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SleepTimerConfig)) {
            return false;
        }
        SleepTimerConfig sleepTimerConfig = (SleepTimerConfig) obj;
        if (!this.options.equals(sleepTimerConfig.options)) {
            return false;
        }
        if (this.selectedIndex != sleepTimerConfig.selectedIndex) {
            return false;
        }
        return this.triggerTimeMillis == sleepTimerConfig.triggerTimeMillis;
    }

    /**
     * Folds in the index, the constants 1, 120 and 1, then the trigger time, so hashes follow the
     * fields equals compares.
     */
    @Override
    public final int hashCode() {
        int combineInt;
        // The custom timer range min, max and step size are fixed values
        combineInt = Scale$$ExternalSyntheticOutline0.m$2(1, Scale$$ExternalSyntheticOutline0.m$2(120, Scale$$ExternalSyntheticOutline0.m$2(1, Scale$$ExternalSyntheticOutline0.m$2(this.selectedIndex, this.options.hashCode() * 31, 31), 31), 31), 31);
        return Long.hashCode(this.triggerTimeMillis) + combineInt;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SleepTimerConfig(options=");
        sb.append(this.options);
        sb.append(", selectedIndex=");
        sb.append(this.selectedIndex);
        sb.append(", customTimerRangeMin=1, customTimerRangeMax=120, customTimerRangeStepSize=1, triggerTimeMillis=");
        return Fragment$$ExternalSyntheticOutline0.m(this.triggerTimeMillis, ")", sb);
    }
}
