// Stand-in for the physics engine's circle shape (outside code): a JBox2D CircleShape of the given radius.
package app.physics.shape;

public class CircleShape extends Shape {

    public CircleShape(float radius) {
        super(new org.jbox2d.collision.shapes.CircleShape());
        engineShape.m_radius = radius;
    }
}
