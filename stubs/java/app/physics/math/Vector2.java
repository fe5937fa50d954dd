// Stand-in for the physics engine's 2-D vector (outside code): a JBox2D Vec2 (org.jbox2d:jbox2d-library)
// with the engine's extra copy method.
package app.physics.math;

import org.jbox2d.common.Vec2;

public class Vector2 extends Vec2 {

    public Vector2() {
    }

    public Vector2(float x, float y) {
        super(x, y);
    }

    public Vector2 cloneVector2D() {
        return new Vector2(x, y);
    }
}
