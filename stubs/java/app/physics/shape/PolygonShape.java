// Stand-in for the physics engine's polygon shape (outside code): a JBox2D PolygonShape.
package app.physics.shape;

public class PolygonShape extends Shape {

    public PolygonShape() {
        super(new org.jbox2d.collision.shapes.PolygonShape());
    }

    public void setAsBox(float hx, float hy) {
        ((org.jbox2d.collision.shapes.PolygonShape) engineShape).setAsBox(hx, hy);
    }
}
