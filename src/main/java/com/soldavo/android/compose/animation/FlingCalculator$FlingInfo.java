/*
 * Immutable value holding a fling's initial velocity, distance and duration, with value-based
 * equality, hashing and text. The constructor takes distance before duration, unlike the field
 * order, so callers must pass arguments in constructor order.
 */
package com.soldavo.android.compose.animation;

public final class FlingCalculator$FlingInfo {
    public final float initialVelocity;
    public final long duration;
    public final float distance;

    public FlingCalculator$FlingInfo(final float initialVelocity, final float distance, final long duration) {
        super();
        this.initialVelocity = initialVelocity;
        this.distance = distance;
        this.duration = duration;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the order initialVelocity, distance, duration with multiplier 31,
        // giving (h(v) * 31 + h(d)) * 31 + h(duration).
        return Long.hashCode(this.duration) + (Float.hashCode(this.initialVelocity) * 31 + Float.hashCode(this.distance)) * 31;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FlingCalculator$FlingInfo)) {
            return false;
        }
        final FlingCalculator$FlingInfo flingCalculator$FlingInfo = (FlingCalculator$FlingInfo)object;
        // Float.compare makes NaN equal to NaN and 0.0f unequal to -0.0f. This matches the
        // bit-based Float.hashCode, so equal objects always hash alike.
        return Float.compare(this.initialVelocity, flingCalculator$FlingInfo.initialVelocity) == 0 && Float.compare(this.distance, flingCalculator$FlingInfo.distance) == 0 && this.duration == flingCalculator$FlingInfo.duration;
    }

    @Override
    public String toString() {
        final float initialVelocity = this.initialVelocity;
        final float distance = this.distance;
        final long duration = this.duration;
        // Velocity 1.5f, distance 20f and duration 300 give "FlingInfo(initialVelocity=1.5,
        // distance=20.0, duration=300)".
        final StringBuilder sb = new StringBuilder();
        sb.append("FlingInfo(initialVelocity=");
        sb.append(initialVelocity);
        sb.append(", distance=");
        sb.append(distance);
        sb.append(", duration=");
        sb.append(duration);
        sb.append(")");
        return sb.toString();
    }
}
