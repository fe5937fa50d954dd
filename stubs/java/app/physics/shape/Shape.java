// Stand-in for the physics engine's collision shape (outside code): holds the JBox2D shape it hands on to.
package app.physics.shape;

public abstract class Shape {

    public final org.jbox2d.collision.shapes.Shape engineShape;

    protected Shape(org.jbox2d.collision.shapes.Shape engineShape) {
        this.engineShape = engineShape;
    }
}
