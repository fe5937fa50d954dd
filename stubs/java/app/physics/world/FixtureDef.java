// Stand-in for the physics engine's fixture definition (outside code): the fields Body.createFixture
// hands on to a JBox2D FixtureDef.
package app.physics.world;

import app.physics.shape.Shape;

public class FixtureDef {

    public float restitution;
    public float friction = 0.2f;
    public float density;
    public Shape shape;
}
