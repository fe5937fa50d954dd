// Stand-in for the physics engine's math helpers (outside code): JBox2D's MathUtils (min, max, abs, sqrt)
// plus a float equality test.
package app.physics.math;

import org.jbox2d.common.Settings;

public class MathUtils extends org.jbox2d.common.MathUtils {

    public static boolean isEqual(float a, float b) {
        return a == b || abs(a - b) < Settings.EPSILON;
    }
}
