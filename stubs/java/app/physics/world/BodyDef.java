// Stand-in for the physics engine's body definition (outside code): fills a JBox2D BodyDef.
package app.physics.world;

import app.physics.math.Vector2;
import org.jbox2d.dynamics.BodyType;

public class BodyDef {

    final org.jbox2d.dynamics.BodyDef def = new org.jbox2d.dynamics.BodyDef();

    public void setPosition(Vector2 position) {
        def.position.set(position.x, position.y);
    }

    /**
     * 0 static (the default), 1 kinematic, 2 dynamic.
     */
    public void setType(int type) {
        def.type = BodyType.values()[type];
    }
}
