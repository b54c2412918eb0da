/*
 * Mutable holder for one acceleration sample: three axis readings, a time and a double value, with
 * equals and hashCode over all five fields.
 */
package com.callenia.pointcu.step;

public final class AccelerationData {

    /**
     * Has no setter, so callers write the public field directly; it starts at 0.0.
     */
    public double value;

    public float x;

    public float y;

    public float z;

    public long time;

    public AccelerationData() {
        this.value = 0.0;
        this.x = 0.0F;
        this.y = 0.0F;
        this.z = 0.0F;
        this.time = 0L;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final void setZ(float z) {
        this.z = z;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    @Override
    public final String toString() {
        return "AccelerationData(value=" + value + ", x=" + x + ", y=" + y + ", z=" + z + ", time=" + time + ")";
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying the running total by 31 before adding
        // each next field.
        int result = Double.hashCode(value) * 31;
        result = (Float.hashCode(x) + result) * 31;
        result = (Float.hashCode(y) + result) * 31;
        result = (Float.hashCode(z) + result) * 31;
        return Long.hashCode(time) + result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccelerationData)) {
            return false;
        }
        AccelerationData data = (AccelerationData) other;
        // Using compare rather than == makes NaN equal to NaN and 0.0 unequal to -0.0, which
        // matches how Double.hashCode and Float.hashCode treat them.
        if (Double.compare(value, data.value) != 0) {
            return false;
        }
        if (Float.compare(x, data.x) != 0) {
            return false;
        }
        if (Float.compare(y, data.y) != 0) {
            return false;
        }
        if (Float.compare(z, data.z) != 0) {
            return false;
        }
        if (time != data.time) {
            return false;
        }
        return true;
    }
}
