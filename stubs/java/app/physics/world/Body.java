// Stand-in for the physics engine's body (outside code): hands on to a JBox2D Body. Velocity, position and
// world centre getters give this body's live vectors (refreshed after every engine call, and the velocity
// written back before each), setters copy.
package app.physics.world;

import app.physics.math.Vector2;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Fixture;

public class Body {

    public final org.jbox2d.dynamics.Body body;
    public final Vector2 linearVelocity = new Vector2();
    public float linearDamping;
    public BodyDef bodyDef;
    public FixtureDef fixtureDef;
    public Fixture fixture;
    public boolean collisionEnabled = true;
    public String name;
    private final Vector2 position = new Vector2();
    private final Vector2 worldCenter = new Vector2();

    Body(org.jbox2d.dynamics.Body body, BodyDef bodyDef) {
        this.body = body;
        this.bodyDef = bodyDef;
        body.setUserData(this);
        pull();
    }

    /** Writes what the caller changed through the live vectors and fields into the engine body. */
    void push() {
        body.setLinearVelocity(new Vec2(linearVelocity.x, linearVelocity.y));
        body.setLinearDamping(linearDamping);
    }

    /** Refreshes the live vectors from the engine body. */
    void pull() {
        linearVelocity.set(body.getLinearVelocity().x, body.getLinearVelocity().y);
        position.set(body.getPosition().x, body.getPosition().y);
        worldCenter.set(body.getWorldCenter().x, body.getWorldCenter().y);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAwake(boolean awake) {
        push();
        body.setAwake(awake);
        pull();
    }

    public void setLinearVelocity(Vector2 velocity) {
        linearVelocity.set(velocity);
        push();
    }

    public Vector2 getLinearVelocity() {
        return linearVelocity;
    }

    public void setLinearDamping(float linearDamping) {
        this.linearDamping = linearDamping;
        push();
    }

    public float getLinearDamping() {
        return linearDamping;
    }

    public float getAngle() {
        return body.getAngle();
    }

    public void setTransform(Vector2 position, float angle) {
        push();
        body.setTransform(new Vec2(position.x, position.y), angle);
        pull();
    }

    public Vector2 getPosition() {
        return position;
    }

    public Vector2 getWorldCenter() {
        return worldCenter;
    }

    public void setMass(float mass) {
        final MassData data = new MassData();
        push();
        body.getMassData(data);
        data.mass = mass;
        body.setMassData(data);
        pull();
    }

    public float getMass() {
        return body.getMass();
    }

    public Fixture createFixture(FixtureDef def) {
        final org.jbox2d.dynamics.FixtureDef engineDef = new org.jbox2d.dynamics.FixtureDef();
        engineDef.shape = def.shape.engineShape;
        engineDef.restitution = def.restitution;
        engineDef.friction = def.friction;
        engineDef.density = def.density;
        push();
        fixtureDef = def;
        fixture = body.createFixture(engineDef);
        pull();
        return fixture;
    }

    public void destroyFixture(Fixture fixture) {
        push();
        body.destroyFixture(fixture);
        pull();
    }

    @Override
    public String toString() {
        return name + "{position=" + position + ", velocity=" + linearVelocity + "}";
    }
}
