// Stand-in for the physics engine's world (outside code): hands on to a JBox2D World, with mouse joints for
// constraints and collisions only between bodies that have them enabled.
package app.physics.world;

import android.util.Log;

import app.physics.joint.ConstraintJoint;
import app.physics.joint.ConstraintProperties;
import app.physics.math.Vector2;
import org.jbox2d.callbacks.ContactFilter;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.MouseJoint;
import org.jbox2d.dynamics.joints.MouseJointDef;

public class World {

    private final org.jbox2d.dynamics.World world;

    public World(Vector2 gravity) {
        world = new org.jbox2d.dynamics.World(new Vec2(gravity.x, gravity.y));
        world.setContactFilter(new ContactFilter() {
            @Override
            public boolean shouldCollide(Fixture a, Fixture b) {
                return ((Body) a.getBody().getUserData()).collisionEnabled
                        && ((Body) b.getBody().getUserData()).collisionEnabled
                        && super.shouldCollide(a, b);
            }
        });
    }

    public void setAllowSleep(boolean allowSleep) {
        world.setAllowSleep(allowSleep);
    }

    public Body createBody(BodyDef def) {
        return new Body(world.createBody(def.def), def);
    }

    /** Destroys the body with its joints. */
    public void destroyBody(Body body) {
        world.destroyBody(body.body);
    }

    /** Returns null while the world is stepping. */
    public ConstraintJoint createJoint(ConstraintProperties props) {
        final MouseJointDef def = new MouseJointDef();
        def.bodyA = props.bodyA.body;
        def.bodyB = props.bodyB.body;
        def.target.set(props.target.x, props.target.y);
        def.maxForce = props.maxForce;
        def.frequencyHz = props.frequencyHz;
        def.dampingRatio = props.dampingRatio;
        final Joint joint = world.createJoint(def);
        return joint == null ? null : new ConstraintJoint((MouseJoint) joint);
    }

    public void destroyJoint(ConstraintJoint joint) {
        world.destroyJoint(joint.joint);
    }

    public void step(float dt, int velocityIterations, int positionIterations) {
        for (org.jbox2d.dynamics.Body b = world.getBodyList(); b != null; b = b.getNext()) {
            ((Body) b.getUserData()).push();
        }
        world.step(dt, velocityIterations, positionIterations);
        for (org.jbox2d.dynamics.Body b = world.getBodyList(); b != null; b = b.getNext()) {
            ((Body) b.getUserData()).pull();
        }
    }

    public void dump() {
        Log.d("World", "bodies=" + world.getBodyCount() + ", joints=" + world.getJointCount());
        for (org.jbox2d.dynamics.Body b = world.getBodyList(); b != null; b = b.getNext()) {
            Log.d("World", String.valueOf(b.getUserData()));
        }
    }
}
