package app.geometry;

import app.math.Vector2;

/// An axis aligned bounding box.
public class AABB {
    /// Get the perimeter length
    public final float perimeter() {
        float wx = upperBound.x - lowerBound.x;
        // For lower (0,0) and upper (3,1) this gives 2 * (3 + 1) = 8.
        return 2.0f * (wx + upperBound.y - lowerBound.y);
    }

    /// Combine two AABBs into this one.
    public final void merge(AABB aabb1, AABB aabb2) {
        // Either argument may be this box, since each component is read before its own write.
        lowerBound.x = Math.min(aabb1.lowerBound.x, aabb2.lowerBound.x);
        lowerBound.y = Math.min(aabb1.lowerBound.y, aabb2.lowerBound.y);
        upperBound.x = Math.max(aabb1.upperBound.x, aabb2.upperBound.x);
        upperBound.y = Math.max(aabb1.upperBound.y, aabb2.upperBound.y);
    }

    /// Verify that the bounds are sorted and both vertices are valid.
    public final boolean hasValidExtent()
    {
        float wx = upperBound.x - lowerBound.x;
        // Zero width or height is allowed; only inverted bounds fail.
        if (wx < 0.0f) {
            return false;
        }

        float wy = upperBound.y - lowerBound.y;
        if (wy < 0.0f) {
            return false;
        }
        return lowerBound.isValid() && upperBound.isValid();
    }

    /// Do a and b overlap.
    public static boolean overlaps(AABB a, AABB b) {
        float x = b.lowerBound.x - a.upperBound.x;
        float y = b.lowerBound.y - a.upperBound.y;

        // A positive gap on either axis separates the boxes. Touching edges (gap 0) count as
        // overlapping.
        if (x > 0.0f) {
            return false;
        }
        if (y > 0.0f) {
            return false;
        }

        x = a.lowerBound.x - b.upperBound.x;
        y = a.lowerBound.y - b.upperBound.y;

        if (x > 0.0f) {
            return false;
        }
        if (y > 0.0f) {
            return false;
        }

        return true;
    }

    @Override
    public final String toString() {
        return "AABB[" + lowerBound + " . " + upperBound + "]";
    }

    /// The lower vertex
    public final Vector2 lowerBound = new Vector2();

    /// The upper vertex
    public final Vector2 upperBound = new Vector2();
}
