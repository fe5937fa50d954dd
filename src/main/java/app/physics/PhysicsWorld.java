/*
 * Moves a Mover with a small rigid-body world: touch input becomes spring constraints that pull
 * bodies toward the finger, and on release a position constraint is placed at a clamped point,
 * edge, corner or anchor of the active area, which the bodies then settle into. A ValueAnimator
 * steps the world on every frame, and each step reports the body position to a WorldCallback
 * through onMoving until speed and distance to the constraint target fall below a threshold. At
 * that point onSteady fires and the world pauses. The mover body, an assist body that carries the
 * position constraint and a touch body that follows the finger share one shape, and a static
 * ground body is bodyA of every constraint. Pixels are divided by pixelRatio to get world units,
 * and most public entry points post their work through postWorldMessage, so world changes run in
 * handler queue order.
 */
package app.physics;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.physics.joint.ConstraintJoint;
import app.physics.joint.ConstraintProperties;
import app.physics.math.MathUtils;
import app.physics.math.Vector2;
import app.physics.shape.CircleShape;
import app.physics.shape.PolygonShape;
import app.physics.shape.Shape;
import app.physics.world.Body;
import app.physics.world.BodyDef;
import app.physics.world.FixtureDef;
import app.physics.world.World;

import java.util.ArrayList;

/**
 * Drives a {@link Mover} with a small physics world: dragging, flinging and settling at a
 * constraint point inside the mover's active area.
 */
public class PhysicsWorld {

    private static final String TAG = "PhysicsWorld";
    private static final String TAG_MOVER = "PhysicsWorld-MOVER";
    /**
     * Message code shared by every posted runnable; destroyWorld removes pending messages by this
     * code together with the mover as the token.
     */
    private static final int MSG_BOX2D_BASE = 0x100011;

    /**
     * Global settings key whose value is read as the animator duration scale; a value of 0 turns
     * animationsEnabled off.
     */
    private static final String ANIMATOR_DURATION_SCALE = "animator_duration_scale";

    /**
     * Same value as DECELERATION_AUTO, so by default createMoverBody derives the damping from the
     * body mass.
     */
    private static final float DEFAULT_LINEAR_DAMPING = -1.0f;
    private static final float DECELERATION_AUTO = -1.0f;
    /**
     * Fling thresholds, compared with the release velocities passed to endDrag after they are
     * signed in endDragInternal.
     */
    private static final float DEFAULT_FLING_SPEED_X = 2500.0f;
    private static final float DEFAULT_FLING_SPEED_Y = 5000.0f;
    /**
     * One frame at 120 Hz (1 / 120); initDisplayConfig replaces it with the real display rate.
     */
    private static final float DEFAULT_FRAME_TIME = 0.008333334f;
    /**
     * Given in pixels and turned into world units by initDisplayConfig before use.
     */
    private static final float STEADY_THRESHOLD = 0.1f;
    private static final float DEFAULT_REFRESH_RATE = 120.0f;
    /**
     * Density-independent pixels that make one world unit.
     */
    private static final float PIXELS_PER_WORLD_UNIT_DP = 55.0f;
    /**
     * Fraction of the overshoot that computeDragX and computeDragY take back when the finger is
     * outside the active area.
     */
    private static final float DRAG_RESISTANCE = 0.5f;
    /**
     * Each full mover width (or height) beyond an edge adds this much to the damping in
     * updateDampingByBounds.
     */
    private static final float DAMPING_ADAPT_FACTOR = 100.0f;
    /**
     * In edge mode, release speeds whose vector length is below this snap to the nearest edge
     * instead of being projected.
     */
    private static final float DEFAULT_CONSTRAINT_THRESHOLD = 4500.0f;

    private static final float DEFAULT_CONSTRAINT_MAX_FORCE = Float.MAX_VALUE;
    private static final float POSITION_SPRING_FREQUENCY_HZ = 4.0f;
    private static final float POSITION_SPRING_DAMPING_RATIO = 1.0f;
    private static final float DRAG_SPRING_FREQUENCY_HZ = 6.0f;
    private static final float DRAG_SPRING_DAMPING_RATIO = 0.8f;
    /**
     * A very stiff, heavily damped spring, which keeps the touch body close to the raw finger
     * position.
     */
    private static final float ASSIST_DRAG_SPRING_FREQUENCY_HZ = 2E06f;
    private static final float ASSIST_DRAG_SPRING_DAMPING_RATIO = 100.0f;

    /**
     * Body type passed to BodyDef.setType for the mover body only; the ground body keeps the
     * BodyDef default.
     */
    private static final int BODY_TYPE_DYNAMIC = 2;

    // mover modes
    private static final int MODE_FREE = 1;
    /**
     * Modes returned by mover.getMode(); each one chooses how the constraint point is set on drag
     * start and on release.
     */
    private static final int MODE_EDGE = 2;
    private static final int MODE_CORNER = 3;
    private static final int MODE_ANCHOR = 4;

    // sides the constraint point sticks to
    private static final int SIDE_NONE = 0;
    /**
     * Side bits can combine, so a corner is stored as two bits, for example SIDE_LEFT | SIDE_TOP =
     * 5.
     */
    private static final int SIDE_LEFT = 1;
    private static final int SIDE_RIGHT = 2;
    private static final int SIDE_TOP = 4;
    private static final int SIDE_BOTTOM = 8;

    // over-bounds state bits
    private static final int STATE_LEFT = 1;
    /**
     * Over-bounds bits use a different order from the side bits: here 2 is top and 4 is right.
     */
    private static final int STATE_TOP = 2;
    private static final int STATE_RIGHT = 4;
    private static final int STATE_BOTTOM = 8;

    // edges the mover may snap to
    private static final int EDGE_LEFT = 1;
    /**
     * Bits read from mover.getEdges(); only the edges set here take part in
     * clampConstraintToBounds.
     */
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_TOP = 4;
    private static final int EDGE_BOTTOM = 8;

    /**
     * a flag that determines whether to display debug information
     */
    public boolean debugEnabled = false;

    public final Context context;
    public final Handler handler;

    /**
     * Receives the mover frame's top-left corner in pixels on each step.
     */
    public WorldCallback listener;

    public World world;
    public Mover mover;
    /**
     * Body that the position constraint pulls; in non-free modes the mover body is placed on it
     * each step.
     */
    public Body assistBody;
    /**
     * Body pulled to the raw finger by the assist drag constraint; at release, the sign of its
     * velocity sets the fling direction.
     */
    public Body touchBody;

    /**
     * Base damping: applied to the bodies when no bounds effect is active, and the value
     * updateDampingByBounds starts from.
     */
    public float linearDamping = DEFAULT_LINEAR_DAMPING;

    public float moverWidth = 0;
    public float moverHeight = 0;
    /**
     * Same size in world units, used by updateDampingByBounds to scale overshoot into damping.
     */
    public float moverWidthPhysics = 0;
    public float moverHeightPhysics = 0;

    /**
     * Target of the position constraint, in world units, in the same reference as the body
     * position (the touch point inside the frame).
     */
    public float constraintPointX = 0;
    public float constraintPointY = 0;

    public float flingSpeedX = DEFAULT_FLING_SPEED_X;
    public float flingSpeedY = DEFAULT_FLING_SPEED_Y;

    /**
     * Pixels per world unit; the default holds only until initDisplayConfig runs in the
     * constructor.
     */
    public float pixelRatio = 160f;

    public float frameTime = DEFAULT_FRAME_TIME;

    /**
     * Velocity and distance limit, in world units, below which a body counts as steady.
     */
    public float steadyThreshold = STEADY_THRESHOLD;

    public float animatorScale = 1.0f;

    /**
     * Float.MAX_VALUE keeps an edge from ever being excluded in clampConstraintToBounds; smaller
     * values exclude the current side when the point lies farther than this from it.
     */
    public float leftSnapDistance = Float.MAX_VALUE;
    public float rightSnapDistance = Float.MAX_VALUE;
    public float topSnapDistance = Float.MAX_VALUE;
    public float bottomSnapDistance = Float.MAX_VALUE;

    public boolean animationsEnabled = true;

    /**
     * Track whether the joints referenced by the constraint fields exist, so create and destroy
     * calls can be repeated without effect.
     */
    public boolean positionConstraintActive = false;
    public boolean dragConstraintActive = false;

    /**
     * Starts at the top-left corner; edge, corner and fling logic read and rewrite these bits.
     */
    public int constraintSide = SIDE_LEFT | SIDE_TOP;

    /**
     * Holds STATE_* bits from the last updateOverBounds call; it is 0 when the point lies inside
     * the active area.
     */
    public int overBoundsState = 0;

    /**
     * Assigned by the AnimatorScaleObserver constructor and used by destroyWorld to unregister
     * that observer.
     */
    public ContentResolver contentResolver;
    public AnimatorScaleObserver settingsObserver;

    /**
     * Destroyed and emptied by clearExtraBodies when the world is torn down.
     */
    public final ArrayList<BodyHolder> extraBodies = new ArrayList<>(4);
    /**
     * Range that the touch point may occupy while the whole frame stays inside the mover's active
     * rect; see updateActiveRect.
     */
    public final RectF moverActiveRectInPhysics = new RectF();
    public final RectF moverActiveRect = new RectF();
    /**
     * Reused by updateConstraintState to build the position all three bodies are moved to.
     */
    public final Vector2 scratchPoint = new Vector2(0f, 0f);
    /**
     * Shared working vector: computeDragPoint rewrites it in place and returns this same instance
     * to the drag constraint.
     */
    public final Vector2 dragPosition = new Vector2(0f, 0f);

    public ConstraintJoint dragConstraint = null;
    public ConstraintJoint assistDragConstraint = null;
    public ConstraintProperties dragConstraintProps;
    public ConstraintJoint positionConstraint = null;
    public ConstraintProperties positionConstraintProps;
    public ConstraintProperties assistDragConstraintProps;

    public Body groundBody = null;

    /**
     * Its values are never read; it runs only to call stepWorld on each animation frame.
     */
    public ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.0f);

    public Vector2 moverLinearVelocity = new Vector2(0f, 0f);

    /**
     * Touch point of the mover at the start of the drag, in world units; null until
     * updateMoverAnchor first runs, and read by anchor mode on release.
     */
    public Vector2 moverAnchor;

    /**
     * moving is set while steps still report motion; dragging is set from beginDrag until
     * endDragInternal places the release constraint.
     */
    public boolean moving = false;
    public boolean dragging = false;

    /**
     * Once set, the settling logic stops moving the constraint point with the mover body and takes
     * positions from the assist body.
     */
    public boolean constraintLocked = false;

    /**
     * init runs on the calling thread, so the world, ground body and settings observer exist on
     * return; a mover still has to be attached through setMoverAsync before drag calls.
     */
    public PhysicsWorld(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        init();
    }

    /**
     * Posted with the mover as token, so destroyWorld's removeMessages call can drop it if it is
     * still pending.
     */
    public final void resumeWorldAsync() {
        postWorldMessage(() -> resumeWorld(), false, mover);
    }

    public final void pauseWorldAsync() {
        postWorldMessage(() -> pauseWorld(), false, mover);
    }

    /**
     * Sent to the front of the queue with a string token, so the removeMessages call keyed on the
     * mover inside destroyWorld does not remove it.
     */
    public void destroyWorldAsync() {
        postWorldMessage(() -> destroyWorld(), true, "PhysicsWorld-Animation");
    }

    /**
     * Only the property objects change here; no joint is created or destroyed by these two
     * setters.
     */
    public void setDragSpringAsync(float frequencyHz, float dampingRatio) {
        postWorldMessage(() -> setDragSpring(frequencyHz, dampingRatio), false, "PhysicsWorld-Animation");
    }

    public void setPositionSpringAsync(float frequencyHz, float dampingRatio) {
        postWorldMessage(() -> setPositionSpring(frequencyHz, dampingRatio), false, "PhysicsWorld-Animation");
    }

    public void setMoverAsync(Mover mover) {
        postWorldMessage(() -> setMoverInternal(mover), false, mover);
    }

    /**
     * Initialize after the user finger is down on {@link Mover}, and then begin tracking wherever
     * the finger lands.
     *
     * @param x The x position of the finger on the {@link Mover}
     * @param y The y position of the finger on the {@link Mover}
     */
    public void beginDrag(float x, float y, Rect targetBounds) {
        handler.removeCallbacks(stateChecker);
        dragging = true;
        postWorldMessage(() -> runBeginDrag(x, y, targetBounds), false, mover);
        // Queued after the drag setup, so the animator starts only once the drag constraints
        // exist.
        resumeWorldAsync();
    }

    public void endDrag(float vx, float vy) {
        // A consistency check is scheduled 10 seconds after release, and beginDrag cancels it if a
        // new drag comes first.
        handler.postDelayed(stateChecker, 10000L);
        postWorldMessage(() -> runEndDrag(vx, vy), false, mover);
    }

    public void stopByUserAsync() {
        postWorldMessage(() -> stopEngineByUser(), true, mover);
    }

    public void setListener(WorldCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Runs at once rather than being posted; applyLinearDamping skips the update when the mover
     * already has this value.
     */
    public void setLinearDamping(float linearDamping) {
        this.linearDamping = linearDamping;
        applyLinearDamping(this.linearDamping);
    }

    public void drag(float x, float y) {
        postWorldMessage(() -> applyDragMove(x, y), false, mover);
    }

    /**
     * Runs synchronously: the animator is cancelled before velocities are zeroed so no step runs
     * in between. With the position constraint gone, isPositionSteady returns true and the speed
     * is zero, so moveMoverToBody reports onSteady unless a drag is in progress.
     */
    public void steadyByUser() {
        handler.removeCallbacks(stateChecker);
        animator.cancel();
        stopMotion();
        destroyPositionConstraint();
        moveMoverToBody();
        if (debugEnabled) {
            Log.d(TAG, "steady actively by user");
        }
    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * Exceptions from attaching are logged and not rethrown, so a failed attach leaves whatever
     * state was reached.
     */
    private void setMoverInternal(Mover mover) {
        try {
            attachMover(mover);
            if (debugEnabled) {
                world.dump();
            }
        } catch (Exception e) {
            Log.e(TAG, "setMover error ==> " + e.getMessage());
        }
    }

    /**
     * Expects a mover to be attached; it wakes the mover body and starts the animator that drives
     * stepWorld.
     */
    private void resumeWorld() {
        if (mover.getBody() != null) {
            mover.getBody().setAwake(true);
        }

        if (animator != null && !animator.isRunning()) {
            animator.start();
        }

        if (debugEnabled) {
            Log.d(TAG, "resumeWorld **********");
        }
    }

    private void pauseWorld() {
        if (mover.getBody() != null) {
            // Velocity is set to zero before the body is put to sleep, so nothing remains to move
            // on the next wake.
            mover.getBody().setLinearVelocity(new Vector2(0.0f, 0.0f));
            mover.getBody().setAwake(false);
        }

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        if (debugEnabled) {
            Log.d(TAG, "pauseWorld **********");
        }
    }

    /**
     * Pending mover messages are removed first, then a stop is queued at the front; joints are
     * destroyed before bodies, and the settings observer is unregistered last.
     */
    private void destroyWorld() {
        handler.removeMessages(MSG_BOX2D_BASE, mover);
        stopByUserAsync();
        clearListener();
        destroyDragConstraint();
        destroyPositionConstraint();
        detachBodies();
        clearExtraBodies();
        contentResolver.unregisterContentObserver(settingsObserver);
    }

    private void stopEngineByUser() {
        forceStop("force stop by user");
    }

    /**
     * Stops the frame driver and the pending check and zeroes velocities, but leaves the
     * constraints and flags other than moving as they are.
     */
    public final void forceStop(String reason) {
        handler.removeCallbacks(stateChecker);
        animator.cancel();
        stopMotion();
        moving = false;
        if (debugEnabled) {
            Log.d(TAG, "force stop engine for reason : " + reason);
        }
    }

    /**
     * With animations on, only the drag targets move, and one step runs at once while the mover is
     * moving so the body follows without waiting for the next animator frame; with animations off,
     * the body is placed directly.
     */
    private void applyDragMove(float x, float y) {
        if (animationsEnabled) {
            updateAssistDrag(x, y);
            if (isMoving()) {
                stepWorld();
            }
        } else {
            updateDirectDrag(x, y);
        }
    }

    private void setDragSpring(float frequencyHz, float dampingRatio) {
        dragConstraintProps.frequencyHz = frequencyHz;
        dragConstraintProps.dampingRatio = dampingRatio;
    }

    private void setPositionSpring(float frequencyHz, float dampingRatio) {
        positionConstraintProps.frequencyHz = frequencyHz;
        positionConstraintProps.dampingRatio = dampingRatio;
        if (debugEnabled) {
            Log.d(TAG, "setPositionConstraintProperty frequencyHz=: " + frequencyHz + " dampingRatio=: " + dampingRatio);
        }
    }

    private void runEndDrag(float vx, float vy) {
        endDragInternal(vx, vy);
    }

    private void runBeginDrag(float x, float y, Rect targetBounds) {
        beginDragInternal(x, y, targetBounds);
    }

    /**
     * Read from the bits left by the last updateOverBounds call; resetOverBounds clears them.
     */
    public final boolean isOutOfBoundsHorizontal() {
        return isOutOfBoundsLeft() || isOutOfBoundsRight();
    }

    public final boolean isOutOfBoundsVertical() {
        return isOutOfBoundsTop() || isOutOfBoundsBottom();
    }

    public final boolean isOutOfBoundsLeft() {
        return (overBoundsState & STATE_LEFT) != 0;
    }

    public final boolean isOutOfBoundsRight() {
        return (overBoundsState & STATE_RIGHT) != 0;
    }

    public final boolean isOutOfBoundsTop() {
        return (overBoundsState & STATE_TOP) != 0;
    }

    public final boolean isOutOfBoundsBottom() {
        return (overBoundsState & STATE_BOTTOM) != 0;
    }

    /**
     * Area the mover's offset point may move in, in pixels and in world units.
     **/
    public final void updateActiveRect() {
        // Example: active rect (0, 0, 1080, 2000), frame 200 x 100, touch offset (50, 40) gives
        // (50, 40, 930, 1940); a touch point at 930 puts the frame's right edge at 930 + 150 =
        // 1080.
        moverActiveRect.set(mover.getActiveRect().left + mover.getOffset().x,
                mover.getActiveRect().top + mover.getOffset().y,
                mover.getActiveRect().right - (mover.getFrame().width() - mover.getOffset().x),
                mover.getActiveRect().bottom - (mover.getFrame().height() - mover.getOffset().y));
        moverActiveRectInPhysics.set(toWorldUnit(moverActiveRect.left),
                toWorldUnit(moverActiveRect.top),
                toWorldUnit(moverActiveRect.right),
                toWorldUnit(moverActiveRect.bottom));
        if (debugEnabled) {
            Log.d(TAG, "calculateMoverActiveRectInPhysics mMoverActiveRect =: " + moverActiveRect
                    + ",activeRect =:" + mover.getActiveRect()
                    + ",mMover.getFrame() =:" + mover.getFrame()
                    + ",mMoverActiveRectInPhysics =:" + moverActiveRectInPhysics);
        }

        // The anchor depends on the offset just used, so anchor mode recomputes it whenever the
        // rect changes.
        if (mover.getMode() == MODE_ANCHOR) {
            updateMoverAnchor();
        }
    }

    /**
     * Anchor = mover position plus touch offset, converted to world units, so it can be compared
     * directly with body positions.
     */
    public final void updateMoverAnchor() {
        Vector2 position = mover.getPosition();
        Vector2 offset = mover.getOffset();
        if (moverAnchor == null) {
            moverAnchor = new Vector2();
        }
        moverAnchor.set(toWorldUnit(position.x + offset.x),
                toWorldUnit(position.y + offset.y));
    }

    /**
     * Default BodyDef; this body is bodyA of every constraint set up in setConstraintBodies.
     */
    public final void createGroundBody() {
        final BodyDef groundDef = new BodyDef();
        groundBody = world.createBody(groundDef);
        groundBody.setName("GroundBody");
    }

    public final void createWorld() {
        // Zero gravity, so bodies move only through constraints and the velocities set in this
        // class.
        world = new World(new Vector2(0f, 0f));
        world.setAllowSleep(true);
    }

    /**
     * Order matters: the observer decides animationsEnabled, display settings set pixelRatio
     * before any unit conversion, and the world must exist before the ground body is created in
     * it.
     */
    public final void init() {
        settingsObserver = new AnimatorScaleObserver(handler);
        animationsEnabled = settingsObserver.refreshAnimatorScale();
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice the animator ends only
        // when cancelled.
        animator.setDuration(Integer.MAX_VALUE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                stepWorld();
            }
        });
        initDisplayConfig();
        createWorld();
        createGroundBody();
        initConstraintProps();
    }

    public final void initDisplayConfig() {
        // Example: density 2.75 gives 2.75 * 55 + 0.5 = 151.75 pixels per world unit.
        pixelRatio = (context.getResources().getDisplayMetrics().density * PIXELS_PER_WORLD_UNIT_DP + 0.5f);
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        // Falls back to 120 Hz when there is no default display; a 60 Hz display gives frameTime 1
        // / 60.
        final float refreshRate = (display == null) ? DEFAULT_REFRESH_RATE : display.getRefreshRate();
        frameTime = 1.0f / refreshRate;
        // Example: with pixelRatio 151.75, 0.1 pixel becomes about 0.00066 world units.
        steadyThreshold = toWorldUnit(STEADY_THRESHOLD);
        if (debugEnabled) {
            Log.d(TAG, "initConfig refreshRate=: " + refreshRate + ",mPixelToPhysicalSizeRatio =:" + pixelRatio);
        }
    }

    /**
     * Only spring values and force limits are set here; targets and bodies are filled in later by
     * setConstraintBodies and the create methods.
     */
    public final void initConstraintProps() {
        positionConstraintProps = new ConstraintProperties();
        positionConstraintProps.dampingRatio = POSITION_SPRING_DAMPING_RATIO;
        positionConstraintProps.frequencyHz = POSITION_SPRING_FREQUENCY_HZ;
        positionConstraintProps.maxForce = DEFAULT_CONSTRAINT_MAX_FORCE;

        dragConstraintProps = new ConstraintProperties();
        dragConstraintProps.frequencyHz = DRAG_SPRING_FREQUENCY_HZ;
        dragConstraintProps.dampingRatio = DRAG_SPRING_DAMPING_RATIO;
        dragConstraintProps.maxForce = DEFAULT_CONSTRAINT_MAX_FORCE;

        assistDragConstraintProps = new ConstraintProperties();
        assistDragConstraintProps.frequencyHz = ASSIST_DRAG_SPRING_FREQUENCY_HZ;
        assistDragConstraintProps.dampingRatio = ASSIST_DRAG_SPRING_DAMPING_RATIO;
        assistDragConstraintProps.maxForce = DEFAULT_CONSTRAINT_MAX_FORCE;
    }

    public final float toWorldUnit(float m) {
        return m / pixelRatio;
    }

    public final float toPhysicalSize(float m) {
        return m * pixelRatio;
    }

    /**
     * Also destroys the ground body, which every constraint uses as bodyA; destroyWorld is the
     * only caller in this class.
     */
    public final void detachBodies() {
        destroyBody(assistBody);
        destroyBody(touchBody);
        destroyBody(groundBody);
        if (mover != null) {
            destroyBody(mover.getBody());
            mover.setBodyCreated(false);
        }
    }

    /**
     * A null body is skipped, so it can be called before the assist or touch body has been
     * created.
     */
    public final void destroyBody(Body body) {
        if (body != null) {
            world.destroyBody(body);
        }

        if (debugEnabled) {
            world.dump();
        }
    }

    public final void clearExtraBodies() {
        if (!extraBodies.isEmpty()) {
            for (BodyHolder holder : extraBodies) {
                destroyBody(holder.getBody());
            }
        }
        extraBodies.clear();
    }

    /**
     * Moves the body and keeps its current angle.
     */
    public final void setBodyPosition(Body body, Vector2 position) {
        body.setTransform(position, body.getAngle());
    }

    /**
     * With animations on, half the mover size is added so the assist body is placed by its centre;
     * otherwise the raw point is used because the mover body stands for the touch point itself.
     */
    public final void updateDirectDrag(float x, float y) {
        if (animationsEnabled) {
            // convert position to physics size, then set assist body position
            dragPosition.set(toWorldUnit(x + (moverWidth * 0.5f)), toWorldUnit(y + (moverHeight * 0.5f)));
            setBodyPosition(assistBody, dragPosition);
        } else {
            // convert position to physics size, then set mover body position
            dragPosition.set(toWorldUnit(x), toWorldUnit(y));
            setBodyPosition(mover.getBody(), dragPosition);
            // when user drags the mover directly, refresh over-bounds state
            updateOverBounds(dragPosition.x, dragPosition.y);
            moveMoverToBody();
        }
    }

    /**
     * Does nothing unless a drag constraint exists. Bounds are computed from the raw finger before
     * resistance is applied, the mover spring gets the resisted point, and the touch spring gets
     * the raw finger.
     */
    public final void updateAssistDrag(float x, float y) {
        if (dragConstraintActive) {
            // convert position to physics size
            dragPosition.set(toWorldUnit(x), toWorldUnit(y));
            updateOverBounds(dragPosition.x, dragPosition.y);
            dragConstraint.setTarget(computeDragPoint(DRAG_RESISTANCE));
            assistDragConstraint.setTargetPosition(toWorldUnit(x), toWorldUnit(y));
        }
    }

    /**
     * Rewrites dragPosition in place and returns it, so the caller receives the shared vector and
     * not a copy.
     */
    public final Vector2 computeDragPoint(float resistance) {
        dragPosition.x = computeDragX(dragPosition.x, resistance);
        dragPosition.y = computeDragY(dragPosition.y, resistance);
        return dragPosition;
    }

    /**
     * Example: left edge 1.0, finger x 0.6, resistance 0.5 gives 0.6 - (0.6 - 1.0) * 0.5 = 0.8,
     * halfway back to the edge; inside the bounds x is returned unchanged.
     */
    public final float computeDragX(float x, float resistance) {
        if (isOutOfBoundsLeft()) {
            return x - (x - moverActiveRectInPhysics.left) * resistance;
        } else if (isOutOfBoundsRight()) {
            return x - (x - moverActiveRectInPhysics.right) * resistance;
        } else {
            return x;
        }
    }

    public final float computeDragY(float y, float resistance) {
        if (isOutOfBoundsTop()) {
            return y - (y - moverActiveRectInPhysics.top) * resistance;
        } else if (isOutOfBoundsBottom()) {
            return y - (y - moverActiveRectInPhysics.bottom) * resistance;
        } else {
            return y;
        }
    }

    /**
     * Clamps to the top and bottom of the active area in world units; clampX below does the same
     * for left and right.
     */
    public final float clampY(float constraintPosY) {
        if (constraintPosY < moverActiveRectInPhysics.top) {
            return moverActiveRectInPhysics.top;
        } else if (constraintPosY > moverActiveRectInPhysics.bottom) {
            return moverActiveRectInPhysics.bottom;
        } else {
            return constraintPosY;
        }
    }

    public final float clampX(float constraintPosX) {
        if (constraintPosX < moverActiveRectInPhysics.left) {
            return moverActiveRectInPhysics.left;
        } else if (constraintPosX > moverActiveRectInPhysics.right) {
            return moverActiveRectInPhysics.right;
        } else {
            return constraintPosX;
        }
    }

    /**
     * Calls setZero on the velocity vector returned by each of the three bodies; it returns early
     * when no mover is attached.
     */
    public final void stopMotion() {
        if (mover == null) {
            return;
        }
        mover.getBody().getLinearVelocity().setZero();
        assistBody.getLinearVelocity().setZero();
        touchBody.getLinearVelocity().setZero();
    }

    /**
     * Besides the joint, this clears the lock and the over-bounds bits and restores base damping,
     * undoing what updateDampingByBounds applied. The flags are cleared even when destroyJoint
     * throws.
     */
    public final void destroyPositionConstraint() {
        if (!positionConstraintActive) {
            return;
        }
        try {
            destroyJoint(positionConstraint);
        } catch (Exception e) {
            Log.e(TAG, "destroyPositionConstraint error =: " + e.getMessage());
        }
        positionConstraintActive = false;
        constraintLocked = false;

        resetOverBounds();
        applyLinearDamping(linearDamping);

        if (debugEnabled) {
            Log.d(TAG, "destroyPositionConstraint ");
        }
    }

    /**
     * The joint starts at the assist body's centre and then gets the constraint point as its
     * target; the active flag is set only for a non-null joint, so a failed create is tried again
     * on the next call.
     */
    public final void createPositionConstraint() {
        if (positionConstraintActive) {
            return;
        }
        try {
            positionConstraintProps.target.set(assistBody.getWorldCenter());
            positionConstraint = (ConstraintJoint) world.createJoint(positionConstraintProps);
            if (positionConstraint == null) {
                return;
            }
            positionConstraint.setTargetPosition(constraintPointX, constraintPointY);
            positionConstraintActive = true;
            if (debugEnabled) {
                Log.d(TAG, "createPositionConstraint "
                        + "mConstraintPointX =:" + constraintPointX
                        + ",mConstraintPointY =:" + constraintPointY
                        + ",mMoverActiveRectInPhysics =:" + moverActiveRectInPhysics);
            }
        } catch (Exception e) {
            Log.e(TAG, "createPositionConstraint error =: " + e.getMessage());
        }
    }

    /**
     * Runs on every moving step except during a drag: it adjusts damping by overshoot, moves the
     * constraint point along the current side or area, and then places all three bodies on one
     * point.
     */
    public final void updateConstraintState() {
        if (dragging) {
            return;
        }

        updateDampingByBounds();

        if (mover.getMode() == MODE_EDGE) {
            scratchPoint.set(assistBody.getPosition());

            // Only a single side bit matches; a combined value such as SIDE_LEFT | SIDE_TOP (5)
            // matches no case and leaves scratchPoint at the assist body position.
            switch (constraintSide) {
                case SIDE_LEFT:
                case SIDE_RIGHT: {
                    // On a vertical side the constraint point slides with the mover's y until the
                    // mover goes past the top or bottom; after that it stays fixed.
                    if (!constraintLocked) {
                        scratchPoint.y = mover.getBody().getPosition().y;
                        constraintPointY = clampY(scratchPoint.y);
                    }
                    if (isOutOfBoundsVertical()) {
                        constraintLocked = true;
                    }
                    break;
                }
                case SIDE_TOP:
                case SIDE_BOTTOM: {
                    if (!constraintLocked) {
                        scratchPoint.x = mover.getBody().getPosition().x;
                        constraintPointX = clampX(scratchPoint.x);
                    }
                    if (isOutOfBoundsHorizontal()) {
                        constraintLocked = true;
                    }
                    break;
                }
            }

            syncBodies(scratchPoint);
            return;
        }

        // Corner and anchor modes, and any mode with an empty active rect, just copy the assist
        // body position onto the mover body, leaving the touch and assist bodies where they are.
        if (mover.getActiveRect().isEmpty() || mover.getMode() != MODE_FREE) {
            setBodyPosition(mover.getBody(), assistBody.getPosition());
            return;
        }

        // Free mode: while unlocked the constraint point follows the clamped mover position; once
        // locked, the bodies follow the assist body instead.
        scratchPoint.set(mover.getBody().getPosition());
        if (!constraintLocked) {
            constraintPointY = clampY(scratchPoint.y);
            constraintPointX = clampX(scratchPoint.x);
        } else {
            scratchPoint.y = assistBody.getPosition().y;
            scratchPoint.x = assistBody.getPosition().x;
        }

        // Any overshoot locks the point, so it stays put after the mover has come back inside.
        if (overBoundsState != 0) {
            constraintLocked = true;
        }

        syncBodies(scratchPoint);
    }

    /**
     * Has no active flag of its own; it is created only from createDragConstraint and destroyed
     * together with it in destroyDragConstraint.
     */
    public final void createAssistDragConstraint(Body body, Vector2 dragPosition) {
        try {
            assistDragConstraintProps.target.set(body.getWorldCenter());
            assistDragConstraint = (ConstraintJoint) world.createJoint(assistDragConstraintProps);
            if (assistDragConstraint == null) {
                return;
            }
            assistDragConstraint.setTarget(dragPosition);
        } catch (Exception e) {
            Log.e(TAG, "createDragConstraint error =: " + e.getMessage());
        }
    }

    /**
     * Mover body and touch body both start toward the same hint point; afterwards updateAssistDrag
     * gives them different targets.
     */
    public final void createDragConstraint(Body body, Vector2 dragPosition) {
        if (dragConstraintActive) {
            return;
        }
        try {
            dragConstraintProps.target.set(body.getWorldCenter());
            dragConstraint = (ConstraintJoint) world.createJoint(dragConstraintProps);
            if (dragConstraint == null) {
                return;
            }

            // pull the mover body towards the touch point
            dragConstraint.setTarget(dragPosition);

            // and the touch body as well
            createAssistDragConstraint(touchBody, dragPosition);

            dragConstraintActive = true;

            if (debugEnabled) {
                Log.d(TAG, "createDragConstraint ");
            }
        } catch (Exception e) {
            Log.e(TAG, "createDragConstraint error =: " + e.getMessage());
        }
    }

    public final void destroyDragConstraint() {
        if (!dragConstraintActive) {
            return;
        }

        try {
            destroyJoint(dragConstraint);
            destroyJoint(assistDragConstraint);
            dragConstraintActive = false;

            if (debugEnabled) {
                Log.d(TAG, "destroyDragConstraint ");
            }
        } catch (Exception e) {
            Log.e(TAG, "destroyDragConstraint error =: " + e.getMessage());
        }
    }

    public final void destroyJoint(ConstraintJoint j) {
        if (j != null) {
            world.destroyJoint(j);
        }
    }

    /**
     * Half sizes feed both the shape and the mass. Example: a 200 x 100 px mover at pixelRatio
     * 151.75 gives halves of about 0.659 and 0.329 and a mass of about 0.217 at density 1.
     */
    public final void createMoverBody() {
        float halfWidth = (toWorldUnit(moverWidth * 0.5f));
        float halfHeight = (toWorldUnit(moverHeight * 0.5f));

        Shape shape;
        if (mover.getShapeType() == Mover.ShapeType.CIRCLE) {
            // A circle mover uses the smaller half size as its radius, so it fits inside the
            // frame.
            shape = createCircleShape(MathUtils.min(halfWidth, halfHeight));
        } else {
            shape = createBoxShape(halfWidth, halfHeight);
        }

        if (!mover.isBodyCreated()) {
            // create body for mover first
            final BodyDef bodyDef = new BodyDef();
            // A new body starts at the current constraint point.
            bodyDef.setPosition(new Vector2(constraintPointX, constraintPointY));
            bodyDef.setType(BODY_TYPE_DYNAMIC);
            mover.setBody(world.createBody(bodyDef));
            mover.getBody().setName("MoverBody");
            // create mover's fixture
            final FixtureDef fixtureDef = createFixtureDef(shape);
            mover.getBody().createFixture(fixtureDef);
        } else {
            // re-create mover's fixture
            mover.getBody().destroyFixture(mover.getBody().fixture);
            mover.getBody().fixtureDef.shape = shape;
            mover.getBody().createFixture(mover.getBody().fixtureDef);
        }

        mover.getBody().setMass(halfWidth * halfHeight * mover.getBody().fixtureDef.density);

        // Example: mass 0.217 with automatic damping gives 4 * sqrt(0.217), about 1.86.
        linearDamping = mover.getLinearDamping() == DECELERATION_AUTO
                ? calculateLinearDamping(mover.getBody().getMass()) : mover.getLinearDamping();

        mover.getBody().setLinearDamping(linearDamping);
        mover.getBody().setLinearVelocity(new Vector2(0, 0));
        // Both helpers read isBodyCreated, which is still the value from before this build, so
        // they create bodies on the first build and only swap fixtures on a rebuild;
        // setBodyCreated(true) has to stay after them.
        createAssistBody(mover.getBody());
        createTouchBody(mover.getBody());
        mover.setBodyCreated(true);

        if (debugEnabled) {
            Log.d(TAG, "build body body.mass =: " + mover.getBody().getMass() + ",mMover.mBody=: " + mover.getBody().getPosition());
        }
    }

    public final CircleShape createCircleShape(float radius) {
        return new CircleShape(radius);
    }

    public final PolygonShape createBoxShape(float hx, float hy) {
        final PolygonShape box = new PolygonShape();
        box.setAsBox(hx, hy);
        return box;
    }

    /**
     * Fixed material values shared by every new mover fixture; density 1 is the factor used in the
     * mass formula above.
     */
    public final FixtureDef createFixtureDef(Shape shape) {
        final FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.restitution = 0.1f;
        fixtureDef.friction = 0.5f;
        fixtureDef.density = 1.0f;
        fixtureDef.shape = shape;
        return fixtureDef;
    }

    /**
     * Built from the mover's BodyDef and FixtureDef with collision turned off, then given the
     * mover body's mass, velocity, damping and position.
     */
    public final void createAssistBody(Body body) {

        if (mover.isBodyCreated()) {
            assistBody.destroyFixture(assistBody.fixture);
            assistBody.fixtureDef.shape = body.fixtureDef.shape;
            assistBody.createFixture(assistBody.fixtureDef);
        } else {
            assistBody = world.createBody(body.bodyDef);
            assistBody.setName("AssistBody");
            assistBody.createFixture(body.fixtureDef);
            assistBody.collisionEnabled = false;
        }

        assistBody.setMass(body.getMass());
        assistBody.setLinearVelocity(body.getLinearVelocity());
        assistBody.setLinearDamping(body.getLinearDamping());

        setBodyPosition(assistBody, body.getPosition());
    }

    /**
     * Same as createAssistBody, except the position is not copied; the touch body keeps the
     * BodyDef position until syncBodies moves it.
     */
    public final void createTouchBody(Body body) {
        if (mover.isBodyCreated()) {
            touchBody.destroyFixture(touchBody.fixture);
            touchBody.fixtureDef.shape = body.fixtureDef.shape;
            touchBody.createFixture(touchBody.fixtureDef);
        } else {
            touchBody = world.createBody(body.bodyDef);
            touchBody.setName("TouchBody");
            touchBody.createFixture(body.fixtureDef);
            touchBody.collisionEnabled = false;
        }

        touchBody.setMass(body.getMass());
        touchBody.setLinearVelocity(body.getLinearVelocity());
        touchBody.setLinearDamping(body.getLinearDamping());
    }

    /**
     * The active rect is rebuilt for the new frame, and the old constraint point is checked
     * against it and then clamped. Example: a point at x 7.0 against a new right edge of 6.5 sets
     * STATE_RIGHT and moves to 6.5.
     */
    public final void updateMoverSize() {
        moverWidth = mover.getFrame().width();
        moverHeight = mover.getFrame().height();
        moverWidthPhysics = toWorldUnit(moverWidth);
        moverHeightPhysics = toWorldUnit(moverHeight);
        updateActiveRect();

        // refresh over-bounds state, then clamp the constraint point into the active area
        updateOverBounds(constraintPointX, constraintPointY);
        constraintPointX = clampX(constraintPointX);
        constraintPointY = clampY(constraintPointY);
        if (debugEnabled) {
            Log.d(TAG, "updateMoverSize mMoverWidth=: " + moverWidth
                    + " mMoverHeight=: " + moverHeight
                    + " mMoverActiveRectInPhysics =: " + moverActiveRectInPhysics
                    + ",activeRect =:" + mover.getActiveRect()
                    + mover.getActiveRect()
                    + ",mConstraintPointX =:" + toPhysicalSize(constraintPointX)
                    + ",mConstraintPointY =:" + toPhysicalSize(constraintPointY));
        }
    }

    public final void clearConstraintSide() {
        constraintSide = SIDE_NONE;
    }

    /**
     * wasSide bits are removed and the new side added. Passing constraintSide leaves only the new
     * side, and passing 0 keeps the others. Example: 5 (left and top) with wasSide SIDE_LEFT
     * becomes 6 (right and top) in convertToRightSide.
     */
    public final void convertToLeftSide(float x, float y, int wasSide) {
        constraintPointX = x;
        constraintPointY = y;
        constraintSide &= ~wasSide;
        constraintSide |= SIDE_LEFT;
        if (debugEnabled) {
            Log.d(TAG, "convertToLeftSide  mConstraintPointX=: " + constraintPointX + " mConstraintPointY=: " + constraintPointY);
        }
    }

    public final void convertToRightSide(float x, float y, int wasSide) {
        constraintPointX = x;
        constraintPointY = y;

        constraintSide &= ~wasSide;
        constraintSide |= SIDE_RIGHT;
        if (debugEnabled) {
            Log.d(TAG, "convertToRightSide  mConstraintPointX=: " + constraintPointX + " mConstraintPointY=: " + constraintPointY);
        }
    }

    public final void convertToTopSide(float x, float y, int wasSide) {
        constraintPointX = x;
        constraintPointY = y;
        constraintSide &= ~wasSide;
        constraintSide |= SIDE_TOP;
        if (debugEnabled) {
            Log.d(TAG, "convertToTopSide  mConstraintPointX=: " + constraintPointX + " mConstraintPointY=: " + constraintPointY);
        }
    }

    public final void convertToBottomSide(float x, float y, int wasSide) {
        constraintPointX = x;
        constraintPointY = y;
        constraintSide &= ~wasSide;
        constraintSide |= SIDE_BOTTOM;
        if (debugEnabled) {
            Log.d(TAG, "convertToBottomSide  mConstraintPointX=: " + constraintPointX + " mConstraintPointY=: " + constraintPointY);
        }
    }

    /**
     * A null mover is ignored. Size comes before the body because the body uses the half sizes and
     * the clamped constraint point, and the body comes before the constraints are wired to it.
     */
    public final void attachMover(Mover mover) {
        if (mover == null) {
            return;
        }
        // release the bodies of a previous mover
        if (this.mover != null && this.mover != mover) {
            destroyBody(assistBody);
            destroyBody(touchBody);
            destroyBody(this.mover.getBody());
            this.mover.setBodyCreated(false);
        }
        this.mover = mover;
        // a body built by another world has to be rebuilt here
        if (mover.getPhysicsWorld() != null && this.mover.getPhysicsWorld() != this) {
            this.mover.setBodyCreated(false);
        }
        this.mover.setPhysicsWorld(this);
        updateMoverSize();
        createMoverBody();
        setConstraintBodies(this.mover.getBody(), dragConstraintProps);
        setConstraintBodies(assistBody, positionConstraintProps);
        setConstraintBodies(touchBody, assistDragConstraintProps);
        if (debugEnabled) {
            Log.d(TAG, "setMover mMoverActiveRect =: " + moverActiveRect
                    + ",activeRect =:" + this.mover.getActiveRect()
                    + ",mMover.getFrame() =:" + this.mover.getFrame());
        }
    }

    /**
     * Every constraint is anchored on the ground body as bodyA and moves the given body as bodyB.
     */
    public final void setConstraintBodies(Body body, ConstraintProperties props) {
        props.bodyA = groundBody;
        props.bodyB = body;
    }

    /**
     * The offset is the touch point inside the frame. Example: bounds left 300, top 500 and a
     * touch at (350, 540) give offset (50, 40), and the active rect is then rebuilt with it.
     */
    public final void beginDragInternal(float x, float y, Rect targetBounds) {
        // cancel old constraint and animation first
        destroyPositionConstraint();
        float offsetX = x - targetBounds.left;
        float offsetY = y - targetBounds.top;
        // update the touch offset inside the mover
        mover.setOffset(offsetX, offsetY);
        // update mover frame
        mover.setFrame(targetBounds);
        // update active rect
        updateActiveRect();
        // convert position to physics size
        Vector2 dragHintPos = new Vector2(toWorldUnit(x), toWorldUnit(y));

        dragPosition.set(dragHintPos.x, dragHintPos.y);
        // update over bounds status
        updateOverBounds(dragHintPos.x, dragHintPos.y);

        // initial constraint position and constraint side
        switch (mover.getMode()) {
            case MODE_FREE: {
                constraintPointX = clampX(dragHintPos.x);
                constraintPointY = clampY(dragHintPos.y);
                break;
            }
            // Each side bit sets only its own axis, so a coordinate with no side bit keeps its
            // previous value.
            case MODE_EDGE:
            case MODE_CORNER: {
                if ((constraintSide & SIDE_LEFT) != 0) {
                    constraintPointX = moverActiveRectInPhysics.left;
                }
                if ((constraintSide & SIDE_RIGHT) != 0) {
                    constraintPointX = moverActiveRectInPhysics.right;
                }
                if ((constraintSide & SIDE_TOP) != 0) {
                    constraintPointY = moverActiveRectInPhysics.top;
                }
                if ((constraintSide & SIDE_BOTTOM) != 0) {
                    constraintPointY = moverActiveRectInPhysics.bottom;
                }
                break;
            }
            // Anchor mode leaves the constraint point alone here and only records the current
            // touch point as the anchor.
            case MODE_ANCHOR: {
                updateMoverAnchor();
                break;
            }
        }

        if (debugEnabled) {
            Log.d(TAG, "beginDrag mover =: + " + mover
                    + ",mConstraintPointX =:" + constraintPointX
                    + ",mConstraintPointY =:" + constraintPointY
                    + ",x =:" + x
                    + ",y =:" + y);
        }
        // reset over bounds status
        resetOverBounds();
        // sync dragging bodies
        syncBodies(dragHintPos);
        // create drag constraint, then drag by bodies
        if (animationsEnabled) {
            createDragConstraint(mover.getBody(), dragHintPos);
        }
    }

    /**
     * Snaps a copy of the last resisted drag point to the nearest allowed edge, leaving
     * dragPosition itself as it is.
     */
    public final void clampDragToBounds() {
        // clamp drag position
        Vector2 dragPos = dragPosition.cloneVector2D();
        clampConstraintToBounds(dragPos);
    }

    public final void clampConstraintPoint(float x, float y) {
        if (debugEnabled) {
            Log.d(TAG, "constraintPositionBounds_x " + constraintPointX + " constraintPositionBounds_y " + constraintPointY);
        }

        Vector2 constraintPoint = new Vector2();
        constraintPoint.x = x;
        constraintPoint.y = y;
        clampConstraintToBounds(constraintPoint);
    }

    /**
     * Moves the constraint point to the nearest allowed edge of the active area.
     */
    public final void clampConstraintToBounds(final Vector2 bounceBack) {
        // Edges missing from getEdges keep Float.MAX_VALUE and can never win. A point outside an
        // edge gets a negative distance, so it snaps back to that edge.
        final int bodyEdge = mover.getEdges();

        float distanceLeft = Float.MAX_VALUE;
        float distanceRight = Float.MAX_VALUE;
        float distanceTop = Float.MAX_VALUE;
        float distanceBottom = Float.MAX_VALUE;

        if ((bodyEdge & EDGE_LEFT) != 0) {
            distanceLeft = bounceBack.x - moverActiveRectInPhysics.left;
        }
        if ((bodyEdge & EDGE_RIGHT) != 0) {
            distanceRight = moverActiveRectInPhysics.right - bounceBack.x;
        }
        if ((bodyEdge & EDGE_TOP) != 0) {
            distanceTop = bounceBack.y - moverActiveRectInPhysics.top;
        }
        if ((bodyEdge & EDGE_BOTTOM) != 0) {
            distanceBottom = moverActiveRectInPhysics.bottom - bounceBack.y;
        }

        // An edge is dropped only when it is the current side and the point lies farther from it
        // than that side's snap distance.
        if (distanceLeft > leftSnapDistance && (constraintSide & SIDE_LEFT) != 0) {
            distanceLeft = Float.MAX_VALUE;
        }
        if (distanceRight > rightSnapDistance && (constraintSide & SIDE_RIGHT) != 0) {
            distanceRight = Float.MAX_VALUE;
        }
        if (distanceTop > topSnapDistance && (constraintSide & SIDE_TOP) != 0) {
            distanceTop = Float.MAX_VALUE;
        }
        if (distanceBottom > bottomSnapDistance && (constraintSide & SIDE_BOTTOM) != 0) {
            distanceBottom = Float.MAX_VALUE;
        }

        final float minVertical = MathUtils.min(distanceTop, distanceBottom);
        final float minHorizontal = MathUtils.min(distanceLeft, distanceRight);
        final float minimum = MathUtils.min(minVertical, minHorizontal);

        // Ties resolve in the order left, right, top, bottom. Example: rect left 0.3, right 6.5,
        // point x 1.0 gives 0.7 against 5.5, so the point goes to (0.3, clamped y) and the side
        // becomes only SIDE_LEFT.
        if (MathUtils.isEqual(minimum, distanceLeft)) {
            convertToLeftSide(moverActiveRectInPhysics.left, clampY(bounceBack.y), constraintSide);
        } else if (MathUtils.isEqual(minimum, distanceRight)) {
            convertToRightSide(moverActiveRectInPhysics.right, clampY(bounceBack.y), constraintSide);
        } else if (MathUtils.isEqual(minimum, distanceTop)) {
            convertToTopSide(clampX(bounceBack.x), moverActiveRectInPhysics.top, constraintSide);
        } else if (MathUtils.isEqual(minimum, distanceBottom)) {
            convertToBottomSide(clampX(bounceBack.x), moverActiveRectInPhysics.bottom, constraintSide);
        }
    }

    public final void endDragInternal(float xVel, float yVel) {
        // destroy drag constraint
        destroyDragConstraint();

        // current velocity when finger up
        setBodyPosition(assistBody, mover.getBody().getPosition());
        moverLinearVelocity = mover.getBody().getLinearVelocity();

        // keep the touch body's direction with the release speed
        xVel = (touchBody.linearVelocity.x == 0) ? 0
                : (touchBody.linearVelocity.x / MathUtils.abs(touchBody.linearVelocity.x) * MathUtils.abs(xVel));
        yVel = (touchBody.linearVelocity.y == 0) ? 0
                : (touchBody.linearVelocity.y / MathUtils.abs(touchBody.linearVelocity.y) * MathUtils.abs(yVel));

        // With fling disabled the constraint point is computed as for a zero-speed release.
        if (!mover.isFlingEnabled()) {
            mover.getBody().setLinearVelocity(new Vector2(0, 0));
            calculateFineConstraint(0, 0);
            dragging = false;
        } else {
            if (animationsEnabled) {
                calculateFineConstraint(xVel, yVel);
                dragging = false;
            } else {
                calculateFineConstraint(0, 0);
                dragging = false;

                // move to fine constraint position directly
                setBodyPosition(mover.getBody(), new Vector2(constraintPointX, constraintPointY));
                moveMoverToBody();
            }
        }

        // maintain linear velocity
        assistBody.setLinearVelocity(moverLinearVelocity);
        if (debugEnabled) {
            Log.d(TAG, "endDrag xvel = " + xVel + ",yvel =:" + yVel + ",mMoverLinearVelocity =:" + moverLinearVelocity);
        }
    }

    /**
     * applyMoverMode handles free and anchor modes and slow releases; only a fast edge release
     * goes to projection and a fast corner release to the fling rules. The position constraint is
     * created last in every case.
     */
    public final void calculateFineConstraint(float xVel, float yVel) {
        if (debugEnabled) {
            Log.d(TAG, "calculateFineConstraintPosition xVel =:" + xVel + ",yVel =:" + yVel);
        }
        // let the mover mode place the constraint first, else use the release velocity
        if (!applyMoverMode(assistBody, xVel, yVel)) {
            switch (mover.getMode()) {
                case MODE_EDGE: {
                    computeEdgeConstraint(xVel, yVel);
                    break;
                }
                case MODE_CORNER: {
                    applyFlingConstraint(xVel, yVel);
                    break;
                }
            }
        }

        // pull the mover towards the constraint point
        createPositionConstraint();
    }

    /**
     * Converts the body position back to the frame's top-left. Example: body x 2.0 at pixelRatio
     * 151.75 is 303.5 px, minus offset 50 gives 253.5.
     */
    public final void moveMoverToBody() {
        final boolean isSteady = isBodySteady(mover.getBody());
        float moverLeft = toPhysicalSize(mover.getBody().getPosition().x) - mover.getOffset().x;
        float moverTop = toPhysicalSize(mover.getBody().getPosition().y) - mover.getOffset().y;

        // Steady and not held: the world is paused and onSteady reported; the position constraint
        // is removed here only when a listener is set.
        if (isSteady && !dragging) {// if mover is steady, then invoke this callback method directly
            pauseWorldAsync();
            moving = false;
            if (listener != null) {
                listener.onSteady(moverLeft, moverTop);
                destroyPositionConstraint();
            }
        } else {
            if (listener != null) {
                listener.onMoving(moverLeft, moverTop);
            }
            moving = true;
            updateOverBounds(mover.getBody().getPosition().x, mover.getBody().getPosition().y);

            if (debugEnabled) {
                Log.d(TAG_MOVER, "moveMoverToBody: "
                        + "mover.pos =:" + mover.getBody().getPosition()
                        + ",mover.linearDamping =:" + mover.getLinearDamping()
                        + ",overBoundsState = :" + overBoundsState
                        + ",constraint =:" + "(" + constraintPointX + "," + constraintPointY + ")"
                        + ",mCurrentBodySide=:" + constraintSide);
            }

            updateConstraintState();
        }
    }

    /**
     * Each axis is tested on its own, so a point beyond two edges gets two bits, for example
     * STATE_LEFT | STATE_TOP = 3.
     */
    public final void updateOverBounds(float x, float y) {
        overBoundsState = 0;
        final RectF rect = moverActiveRectInPhysics;

        if (x < rect.left) {
            overBoundsState |= STATE_LEFT;
        } else if (x > rect.right) {
            overBoundsState |= STATE_RIGHT;
        }

        if (y < rect.top) {
            overBoundsState |= STATE_TOP;
        } else if (y > rect.bottom) {
            overBoundsState |= STATE_BOTTOM;
        }
    }

    public final void resetOverBounds() {
        overBoundsState = 0;
    }

    /**
     * Returns true when the mode has fully placed the constraint point; false leaves the placement
     * to calculateFineConstraint. The body argument is read only in corner mode.
     */
    public final boolean applyMoverMode(Body body, float xVel, float yVel) {
        final Vector2 position = body.getPosition();
        switch (mover.getMode()) {
            case MODE_FREE: {
                // constraint follows the mover inside the active area
                constraintPointX = clampX(mover.getBody().getPosition().x);
                constraintPointY = clampY(mover.getBody().getPosition().y);
                return true;
            }
            case MODE_EDGE: {
                // slow release or out of bounds: snap to the nearest edge
                final Vector2 velocity = new Vector2(xVel, yVel);
                if (velocity.length() < DEFAULT_CONSTRAINT_THRESHOLD || overBoundsState != 0) {
                    clampDragToBounds();
                    return true;
                }
                return false;
            }
            case MODE_CORNER: {
                // A slow release clears the sides and picks the corner of the quadrant the body is
                // in, compared with the centre of the active area; the first call's y is replaced
                // by the second call.
                if (MathUtils.abs(xVel) < flingSpeedX && MathUtils.abs(yVel) < flingSpeedY) {

                    // clear constraint  first
                    clearConstraintSide();

                    // snap to the nearest corner
                    if (position.x < moverActiveRectInPhysics.centerX()) {
                        convertToLeftSide(moverActiveRectInPhysics.left, constraintPointY, 0);
                    } else {
                        convertToRightSide(moverActiveRectInPhysics.right, constraintPointY, 0);
                    }

                    if (position.y < moverActiveRectInPhysics.centerY()) {
                        convertToTopSide(constraintPointX, moverActiveRectInPhysics.top, 0);
                    } else {
                        convertToBottomSide(constraintPointX, moverActiveRectInPhysics.bottom, 0);
                    }

                    return true;
                }
                return false;
            }
            // Relies on moverAnchor having been set by beginDrag or updateActiveRect.
            case MODE_ANCHOR: {
                constraintPointX = moverAnchor.x;
                constraintPointY = moverAnchor.y;
                return true;
            }
        }
        return false;
    }

    /**
     * Each axis is checked on its own against the threshold, so the test is a box, not a circle.
     */
    public final boolean isSpeedBelowThreshold(Vector2 velocity) {
        return MathUtils.abs(velocity.x) < steadyThreshold && MathUtils.abs(velocity.y) < steadyThreshold;
    }

    /**
     * Without an active position constraint any position counts as steady; otherwise both axes
     * must be within the threshold of the joint's target.
     */
    public final boolean isPositionSteady(Vector2 position) {
        boolean isSteady = true;
        if (positionConstraintActive && positionConstraint != null) {
            isSteady &= MathUtils.abs(positionConstraint.getTarget().x - position.x) < steadyThreshold
                    && MathUtils.abs(positionConstraint.getTarget().y - position.y) < steadyThreshold;
        }
        return isSteady;
    }

    public final boolean isBodySteady(Body body) {
        if (debugEnabled) {
            Log.d(TAG_MOVER, "isBodySteady: velocity =:" + body.getLinearVelocity()
                    + ",position =:" + body.getWorldCenter());
        }
        boolean isSteady = isSpeedBelowThreshold(body.getLinearVelocity());
        boolean isReachEdge = isPositionSteady(body.getWorldCenter());
        isSteady &= isReachEdge;
        return isSteady;
    }

    /**
     * The joint target is refreshed before the bodies move, so the next step pulls toward the
     * current constraint point.
     */
    public final void syncBodies(Vector2 position) {
        if (positionConstraint != null) {
            positionConstraint.setTargetPosition(constraintPointX, constraintPointY);
        }
        setBodyPosition(mover.getBody(), position);
        setBodyPosition(assistBody, position);
        setBodyPosition(touchBody, position);
    }

    /**
     * Steps the world by one display frame, with both remaining arguments at 10, then reports and
     * settles the new position.
     */
    public final void stepWorld() {
        world.step(frameTime, 10, 10);
        // check equilibrium state and apply fine position constraint
        moveMoverToBody();
    }

    /**
     * Example: mass 0.25 gives 4 * sqrt(0.25) = 2.
     */
    public final float calculateLinearDamping(float mass) {
        final float linearVelterm = MathUtils.sqrt(mass);
        final float linearDamping = 4f * linearVelterm;
        if (debugEnabled) {
            Log.d(TAG, "calculateLinearDampingByMass linearDamping =: " + linearDamping);
        }
        return linearDamping;
    }

    /**
     * Skipped when the mover already holds this value. It updates the mover, its body and the
     * assist body, and leaves the touch body's damping as set at creation.
     */
    public final void applyLinearDamping(float linearDamping) {
        if (mover == null) {
            return;
        }

        if (mover.getLinearDamping() == linearDamping) {
            return;
        }

        mover.setLinearDamping(linearDamping);
        mover.getBody().linearDamping = linearDamping;
        assistBody.linearDamping = linearDamping;
    }

    /**
     * Raises the damping the further the mover moves out of its active area.
     */
    public final void updateDampingByBounds() {
        float newDamping = linearDamping;

        if (isOutOfBoundsLeft()) {
            if (assistBody.getLinearVelocity().x < 0) {
                newDamping = MathUtils.max(linearDamping + (moverActiveRectInPhysics.left - mover.getBody().getPosition().x) / moverWidthPhysics * DAMPING_ADAPT_FACTOR, newDamping);
            } else {
                newDamping = linearDamping;
            }
        }

        if (isOutOfBoundsRight()) {
            if (assistBody.getLinearVelocity().x > 0) {
                newDamping = MathUtils.max(linearDamping + (mover.getBody().getPosition().x - moverActiveRectInPhysics.right) / moverWidthPhysics * DAMPING_ADAPT_FACTOR, newDamping);
            } else {
                newDamping = linearDamping;
            }
        }

        if (isOutOfBoundsTop()) {
            if (assistBody.getLinearVelocity().y < 0) {
                newDamping = MathUtils.max(linearDamping + (moverActiveRectInPhysics.top - mover.getBody().getPosition().y) / moverHeightPhysics * DAMPING_ADAPT_FACTOR, newDamping);
            } else {
                newDamping = linearDamping;
            }
        }

        if (isOutOfBoundsBottom()) {
            if (assistBody.getLinearVelocity().y > 0) {
                newDamping = MathUtils.max(linearDamping + (mover.getBody().getPosition().y - moverActiveRectInPhysics.bottom) / moverHeightPhysics * DAMPING_ADAPT_FACTOR, newDamping);
            } else {
                newDamping = linearDamping;
            }
        }

        applyLinearDamping(newDamping);
    }

    /**
     * Registers itself when constructed, and by giving contentResolver its value makes the
     * observer removable in destroyWorld; notifications go through the handler passed in.
     */
    public final class AnimatorScaleObserver extends ContentObserver {

        public final Uri scaleUri = Settings.Global.getUriFor(ANIMATOR_DURATION_SCALE);

        public AnimatorScaleObserver(Handler handler) {
            super(handler);
            contentResolver = context.getContentResolver();
            contentResolver.registerContentObserver(scaleUri, false, this);
        }

        /**
         * The new scale is read at once, but the switch of animationsEnabled is posted to the
         * front of the world queue so it falls between world messages.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                return;
            }

            if (scaleUri.equals(uri)) {
                animatorScale = Settings.Global.getFloat(context.getContentResolver(), ANIMATOR_DURATION_SCALE, animatorScale);
                postWorldMessage(() -> updateAnimationsEnabled(), true, "PhysicsWorld-Animation");
            }
        }

        /**
         * Synchronous read that keeps the current scale when the setting is absent; a scale of 0.5
         * enables animations and 0 disables them.
         */
        public boolean refreshAnimatorScale() {
            animatorScale = Settings.Global.getFloat(context.getContentResolver(), ANIMATOR_DURATION_SCALE, animatorScale);
            return animatorScale != 0;
        }

        private void updateAnimationsEnabled() {
            if (animatorScale == 0) {
                animationsEnabled = false;
            } else {
                animationsEnabled = true;
            }
        }
    }

    /**
     * Each side flips when the release is faster than the threshold toward the opposite side.
     * Example: side left and top, xVel 3000, yVel 6000 becomes right and bottom.
     */
    public final void applyFlingConstraint(float xVel, float yVel) {
        if ((constraintSide & SIDE_LEFT) != 0 && xVel > flingSpeedX) {
            // Fling right
            convertToRightSide(moverActiveRectInPhysics.right, constraintPointY, SIDE_LEFT);
        }

        if ((constraintSide & SIDE_RIGHT) != 0 && -xVel > flingSpeedX) {
            // Fling left
            convertToLeftSide(moverActiveRectInPhysics.left, constraintPointY, SIDE_RIGHT);
        }

        if ((constraintSide & SIDE_TOP) != 0 && yVel > flingSpeedY) {
            // Fling down
            convertToBottomSide(constraintPointX, moverActiveRectInPhysics.bottom, SIDE_TOP);
        }

        if ((constraintSide & SIDE_BOTTOM) != 0 && -yVel > flingSpeedY) {
            // Fling up
            convertToTopSide(constraintPointX, moverActiveRectInPhysics.top, SIDE_BOTTOM);
        }
    }

    /**
     * Projects the release velocity onto the active area and puts the constraint where it hits an edge.
     */
    public final void computeEdgeConstraint(float xVel, float yVel) {
        final Vector2 collisionPoint = assistBody.getWorldCenter();
        final float slope = (xVel == 0) ? Float.MAX_VALUE : (yVel / xVel);

        // Example: centre (2, 5), rect left 0.3, top 0.3, right 6.5, velocity (1000, -200) gives
        // slope -0.2, which is not below the corner slope 4.7 / -4.5 (about -1.04), so the right
        // edge is hit at y = 5 - 0.2 * 4.5 = 4.1.
        if (xVel > 0) {
            if (yVel < 0 && slope < (collisionPoint.y - moverActiveRectInPhysics.top) / (collisionPoint.x - moverActiveRectInPhysics.right)) {
                // up and right
                constraintPointY = moverActiveRectInPhysics.top;
                constraintPointX = clampX(collisionPoint.x + (constraintPointY - collisionPoint.y) / slope);
                // After projection, the point is also snapped to the nearest allowed edge, which
                // also sets constraintSide.
                clampConstraintPoint(constraintPointX, constraintPointY);
            } else if (yVel > 0 && slope > (collisionPoint.y - moverActiveRectInPhysics.bottom) / (collisionPoint.x - moverActiveRectInPhysics.right)) {
                // down and right
                constraintPointY = moverActiveRectInPhysics.bottom;
                constraintPointX = clampX(collisionPoint.x + (constraintPointY - collisionPoint.y) / slope);
                clampConstraintPoint(constraintPointX, constraintPointY);
            } else {
                // center and right
                constraintPointX = moverActiveRectInPhysics.right;
                constraintPointY = clampY(collisionPoint.y + slope * (constraintPointX - collisionPoint.x));
                clampConstraintPoint(constraintPointX, constraintPointY);
            }
        } else if (xVel < 0) {
            if (yVel < 0 && slope > (collisionPoint.y - moverActiveRectInPhysics.top) / (collisionPoint.x - moverActiveRectInPhysics.left)) {
                // up and left
                constraintPointY = moverActiveRectInPhysics.top;
                constraintPointX = clampX(collisionPoint.x + (constraintPointY - collisionPoint.y) / slope);
                clampConstraintPoint(constraintPointX, constraintPointY);
            } else if (yVel > 0 && slope < (collisionPoint.y - moverActiveRectInPhysics.bottom) / (collisionPoint.x - moverActiveRectInPhysics.left)) {
                // down and left
                constraintPointY = moverActiveRectInPhysics.bottom;
                constraintPointX = clampX(collisionPoint.x + (constraintPointY - collisionPoint.y) / slope);
                clampConstraintPoint(constraintPointX, constraintPointY);
            } else {
                // center and left
                constraintPointX = moverActiveRectInPhysics.left;
                constraintPointY = clampY(collisionPoint.y + slope * (constraintPointX - collisionPoint.x));
                clampConstraintPoint(constraintPointX, constraintPointY);
            }
        } else {
            // For vertical releases slope is Float.MAX_VALUE, so dividing by it moves x only
            // negligibly; with zero velocity on both axes the constraint point is left unchanged.
            if (yVel > 0) {
                if (xVel < 0 && slope < 0 && slope > (collisionPoint.y - moverActiveRectInPhysics.bottom) / (collisionPoint.x - moverActiveRectInPhysics.left)) {
                    // down and left
                    constraintPointX = moverActiveRectInPhysics.left;
                    constraintPointY = clampY(collisionPoint.y + slope * (constraintPointX - collisionPoint.x));
                    clampConstraintPoint(constraintPointX, constraintPointY);
                } else if (xVel > 0 && slope > 0 && slope < (collisionPoint.y - moverActiveRectInPhysics.bottom) / (collisionPoint.x - moverActiveRectInPhysics.right)) {
                    // down and right
                    constraintPointX = moverActiveRectInPhysics.right;
                    constraintPointY = clampY(collisionPoint.y + slope * (constraintPointX - collisionPoint.x));
                    clampConstraintPoint(constraintPointX, constraintPointY);
                } else {
                    // straight down
                    constraintPointY = moverActiveRectInPhysics.bottom;
                    constraintPointX = clampX(collisionPoint.x + (constraintPointY - collisionPoint.y) / slope);
                    clampConstraintPoint(constraintPointX, constraintPointY);
                }
            } else if (yVel < 0) {
                if (xVel < 0 && slope > 0 && slope < (collisionPoint.y - moverActiveRectInPhysics.top) / (collisionPoint.x - moverActiveRectInPhysics.left)) {
                    // up and left
                    constraintPointX = moverActiveRectInPhysics.left;
                    constraintPointY = clampY(collisionPoint.y + slope * (constraintPointX - collisionPoint.x));
                    clampConstraintPoint(constraintPointX, constraintPointY);
                } else if (xVel > 0 && slope < 0 && slope > (collisionPoint.y - moverActiveRectInPhysics.top) / (collisionPoint.x - moverActiveRectInPhysics.right)) {
                    // up and right
                    constraintPointX = moverActiveRectInPhysics.right;
                    constraintPointY = clampY(collisionPoint.y + slope * (constraintPointX - collisionPoint.x));
                    clampConstraintPoint(constraintPointX, constraintPointY);
                } else {
                    // straight up
                    constraintPointY = moverActiveRectInPhysics.top;
                    constraintPointX = clampX(collisionPoint.x + (constraintPointY - collisionPoint.y) / slope);
                    clampConstraintPoint(constraintPointX, constraintPointY);
                }
            }
        }
    }

    /**
     * Both methods get the mover frame's top-left corner in pixels.
     */
    public interface WorldCallback {

        void onMoving(float moverLeft, float moverTop);

        void onSteady(float moverLeft, float moverTop);
    }

    /**
     * The object is the token used by removeMessages, and the runnable set as callback runs when
     * the message is handled; without a handler the work is dropped.
     */
    public final void postWorldMessage(Runnable runnable, boolean front, Object object) {
        if (handler != null) {
            final Message message = handler.obtainMessage(MSG_BOX2D_BASE, object);
            message.setCallback(runnable);
            if (!front) {
                handler.sendMessage(message);
            } else {
                handler.sendMessageAtFrontOfQueue(message);
            }
        }
    }

    /**
     * Checks after a release that the world has come to a consistent rest.
     */
    public final Runnable stateChecker = new Runnable() {
        @Override
        public void run() {
            if (mover != null) {
                final Body moverBody = mover.getBody();
                final boolean isVelocitySteady = isSpeedBelowThreshold(moverBody.getLinearVelocity());
                final boolean isPositionSteady = isPositionSteady(moverBody.getWorldCenter());
                if (isVelocitySteady && !isPositionSteady) {
                    Log.e(TAG, "state error ==> velocity is zero, but position is wrong");
                    if (listener != null) {
                        // The reported position is the constraint point converted to the frame's
                        // top-left, as if the mover had reached its target.
                        listener.onSteady(toPhysicalSize(constraintPointX) - mover.getOffset().x,
                                toPhysicalSize(constraintPointY) - mover.getOffset().y);
                    }
                    forceStop("wrong constraint position");
                }
                if (!isVelocitySteady && !isPositionSteady) {
                    Log.e(TAG, "state error ==> both velocity and constraint position are wrong");
                    forceStop("terrible state");
                }
                if (isVelocitySteady && isPositionSteady) {
                    if (animator.isRunning()) {
                        Log.e(TAG, "state error ==> world driver not shutdown");
                        forceStop("shutdown world driver");
                    } else {
                        if (debugEnabled) {
                            Log.d(TAG, "all state is right ==> mMover =:" + mover);
                        }
                    }
                }
            }
        }
    };
}
