package app.physics;

import app.physics.world.Body;

/**
 * Something that owns a body in a {@link PhysicsWorld}.
 */
public interface BodyHolder {

    Body getBody();
}
