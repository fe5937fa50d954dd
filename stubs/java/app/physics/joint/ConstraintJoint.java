// Stand-in for the physics engine's mouse joint (outside code): hands on to a JBox2D MouseJoint.
package app.physics.joint;

import app.physics.math.Vector2;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.MouseJoint;

public class ConstraintJoint {

    public final MouseJoint joint;
    private final Vector2 target = new Vector2();

    public ConstraintJoint(MouseJoint joint) {
        this.joint = joint;
        target.set(joint.getTarget().x, joint.getTarget().y);
    }

    public void setTarget(Vector2 target) {
        setTargetPosition(target.x, target.y);
    }

    public void setTargetPosition(float x, float y) {
        target.set(x, y);
        joint.setTarget(new Vec2(x, y));
    }

    public Vector2 getTarget() {
        return target;
    }
}
