// Stand-in for the physics engine's 2-D vector (outside code): the app's own app.math.Vector2 with the
// engine's setters and length; the other stand-ins copy it to and from JBox2D's Vec2.
package app.physics.math;

public class Vector2 extends app.math.Vector2 {

    public Vector2() {
    }

    public Vector2(float x, float y) {
        set(x, y);
    }

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 set(Vector2 v) {
        return set(v.x, v.y);
    }

    public void setZero() {
        set(0f, 0f);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public Vector2 cloneVector2D() {
        return new Vector2(x, y);
    }
}
