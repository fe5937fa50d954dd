/*
 * Exercises AABB's perimeter, overlap test, merge, text form and extent check on boxes built
 * corner by corner.
 */
package app.geometry;

import static org.junit.Assert.*;

import org.junit.Test;

public class AABBTest {
    /**
     * Builds a box by writing its lower and upper corners straight into the fields.
     */
    private static AABB box(float x1, float y1, float x2, float y2) {
        AABB box = new AABB();
        box.lowerBound.x = x1;
        box.lowerBound.y = y1;
        box.upperBound.x = x2;
        box.upperBound.y = y2;
        return box;
    }

    @Test
    public void boxesMeasureMergeAndOverlap() {
        AABB a = box(0, 0, 3, 1);
        AABB b = box(3, 1, 5, 4);
        // A width of 3 and a height of 1 give 2 × (3 + 1) = 8.
        assertEquals(8f, a.perimeter(), 0f);
        // a and b share only the corner (3,1), and touching still counts as overlap.
        assertTrue(AABB.overlaps(a, b));
        assertFalse(AABB.overlaps(a, box(3.5f, 0, 4, 1)));
        assertFalse(AABB.overlaps(a, box(0, 1.5f, 1, 2)));

        AABB merged = new AABB();
        merged.merge(a, b);
        assertEquals("AABB[(0.0,0.0) . (5.0,4.0)]", merged.toString());

        assertTrue(a.hasValidExtent());
        // The extent check fails when lower exceeds upper or when a bound is NaN or infinite.
        assertFalse(box(1, 0, 0, 1).hasValidExtent());
        assertFalse(box(0, 0, Float.NaN, 1).hasValidExtent());
        assertFalse(box(0, 0, 1, Float.POSITIVE_INFINITY).hasValidExtent());
    }
}
