// Stand-in for the physics engine's mouse-joint definition (outside code): the fields World.createJoint
// hands on to a JBox2D MouseJointDef.
package app.physics.joint;

import app.physics.math.Vector2;
import app.physics.world.Body;

public class ConstraintProperties {

    public final Vector2 target = new Vector2();
    public float maxForce;
    public float frequencyHz = 5.0f;
    public float dampingRatio = 0.7f;
    public Body bodyA;
    public Body bodyB;
}
