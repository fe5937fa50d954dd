package app.math;

/**
 * A 2-D vector of floats.
 */
public class Vector2 {
    public float x;

    public float y;

    /** True when neither component is NaN or infinite. */
    public boolean isValid() {
        return !Float.isNaN(x) && !Float.isInfinite(x) && !Float.isNaN(y) && !Float.isInfinite(y);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
