/*
 * Holds what a physics world needs for one draggable item: its pixel frame and the rectangle it
 * may rest in, plus a mode, edge mask, shape and fling flag fixed at construction. It also keeps a
 * damping value and the body and world linked later. getBody returns null until setBody is called,
 * and bodyCreated changes only through setBodyCreated, so whoever builds the body sets both.
 */
package app.physics;

import android.graphics.Rect;

import app.physics.math.Vector2;
import app.physics.world.Body;

/**
 * A draggable item that a {@link PhysicsWorld} moves: its frame and the area it may rest in, in pixels, the
 * way it settles after a release, and the body built for it.
 */
public class Mover implements BodyHolder {

    /**
     * Modes are plain sequential values, one per mover. They are not bits to combine, since
     * MODE_CORNER (3) equals MODE_FREE | MODE_EDGE.
     */
    public static final int MODE_FREE = 1;
    public static final int MODE_EDGE = 2;
    public static final int MODE_CORNER = 3;
    public static final int MODE_ANCHOR = 4;

    /**
     * Edge values are distinct bits and can be OR-ed into one mask, e.g. EDGE_LEFT | EDGE_TOP = 5.
     * getEdges returns the mask as given.
     */
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_TOP = 4;
    public static final int EDGE_BOTTOM = 8;

    public enum ShapeType {
        CIRCLE, RECT
    }

    /**
     * The constructor and setFrame copy into these Rects, so later changes to the caller's Rect
     * leave the mover alone. The getters hand out the internal objects, so changes made through
     * them do apply.
     */
    private final Rect frame = new Rect();
    private final Rect activeRect = new Rect();
    private final Vector2 offset = new Vector2();
    /** Top-left the mover returns to in anchor mode; starts at the first frame's. */
    private final Vector2 position = new Vector2();
    private final int mode;
    private final int edges;
    private final ShapeType shapeType;
    private final boolean flingEnabled;
    /**
     * Stays at -1 until setLinearDamping is called.
     */
    private float linearDamping = -1.0f;
    private Body body;
    private boolean bodyCreated;
    private PhysicsWorld physicsWorld;

    public Mover(Rect frame, Rect activeRect, int mode, int edges, ShapeType shapeType, boolean flingEnabled) {
        this.frame.set(frame);
        this.activeRect.set(activeRect);
        // Snapshot of the first frame's top-left; setFrame does not update it.
        this.position.set(frame.left, frame.top);
        this.mode = mode;
        this.edges = edges;
        this.shapeType = shapeType;
        this.flingEnabled = flingEnabled;
    }

    @Override
    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Rect getActiveRect() {
        return activeRect;
    }

    public Rect getFrame() {
        return frame;
    }

    public void setFrame(Rect frame) {
        this.frame.set(frame);
    }

    public Vector2 getOffset() {
        return offset;
    }

    public void setOffset(float x, float y) {
        offset.set(x, y);
    }

    public Vector2 getPosition() {
        return position;
    }

    public int getMode() {
        return mode;
    }

    public int getEdges() {
        return edges;
    }

    public float getLinearDamping() {
        return linearDamping;
    }

    public void setLinearDamping(float linearDamping) {
        this.linearDamping = linearDamping;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public boolean isBodyCreated() {
        return bodyCreated;
    }

    public void setBodyCreated(boolean bodyCreated) {
        this.bodyCreated = bodyCreated;
    }

    public boolean isFlingEnabled() {
        return flingEnabled;
    }

    public PhysicsWorld getPhysicsWorld() {
        return physicsWorld;
    }

    public void setPhysicsWorld(PhysicsWorld physicsWorld) {
        this.physicsWorld = physicsWorld;
    }

    @Override
    public String toString() {
        return "Mover{mode=" + mode + ", frame=" + frame + ", activeRect=" + activeRect + ", offset=" + offset
                + ", body=" + body + "}";
    }
}
