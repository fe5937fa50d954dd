/*
 * Drives the physics world under Robolectric with a paused choreographer, so frames come only when
 * a test idles the main looper by a set time. Each test builds a world with start, which installs
 * a listener and places a circle mover in FRAME inside ACTIVE. The listener counts onMoving calls
 * and, on onSteady, records the position and the larger absolute velocity component. dragAndFling
 * moves the finger over ten 16 ms frames and releases it, and settle idles frame by frame until
 * onSteady has fired. The checks cover where the mover rests in each mode and whether stopping and
 * teardown leave it still and freed.
 */
package app.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import app.physics.math.Vector2;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PhysicsWorldTest {

    /**
     * The reported position is FRAME's left and top, so with its 200 x 100 px size a rest inside
     * this area means x in 0..880 (1080 - 200) and y in 0..1820 (1920 - 100).
     */
    private static final Rect ACTIVE = new Rect(0, 0, 1080, 1920);
    /** 200 x 100 px; the finger lands 50, 40 px inside it. */
    private static final Rect FRAME = new Rect(400, 800, 600, 900);

    private PhysicsWorld world;
    private int movingCalls;
    /**
     * Stays null until onSteady fires, which is how settle tells that the mover came to rest; each
     * scenario resets it before building a new world.
     */
    private float[] steady;

    @Before
    public void framesOnlyWhenTheClockMoves() {
        // The world's animator never ends, so frames may not advance the clock by themselves.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private void start(int mode, int edges) {
        world = new PhysicsWorld(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        world.setListener(new PhysicsWorld.WorldCallback() {
            @Override
            public void onMoving(float x, float y) {
                movingCalls++;
            }

            @Override
            public void onSteady(float x, float y) {
                Vector2 v = world.mover.getBody().getLinearVelocity();
                steady = new float[] {x, y, Math.max(Math.abs(v.x), Math.abs(v.y))};
            }
        });
        world.setMoverAsync(new Mover(FRAME, ACTIVE, mode, edges, Mover.ShapeType.CIRCLE, true));
        // Idling for zero time runs the work setMoverAsync posted without moving the clock, so no
        // frame happens before the drag starts.
        run(Duration.ZERO);
    }

    private static void run(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Drags the finger by (dx, dy) px in ten frames and lets go with the given speed. */
    private void dragAndFling(float dx, float dy, float vx, float vy) {
        world.beginDrag(450, 840, FRAME);
        for (int i = 1; i <= 10; i++) {
            run(Duration.ofMillis(16));
            // Step i puts the finger i tenths of the way along, e.g. dx = -150 gives x = 375 at i
            // = 5 and 300 at i = 10.
            world.drag(450 + dx * i / 10, 840 + dy * i / 10);
        }
        world.endDrag(vx, vy);
        run(Duration.ofMillis(16));
    }

    private void settle() {
        // 600 frames of 16 ms allow at most 9.6 s of clock before giving up.
        for (int i = 0; i < 600 && steady == null; i++) {
            run(Duration.ofMillis(16));
        }
        assertNotNull("never steady", steady);
    }

    private void assertRestsAt(String mode, float x, float y) {
        assertEquals(mode, x, steady[0], 1f);
        assertEquals(mode, y, steady[1], 1f);
    }

    @Test
    public void flingSettlesInsideActiveAreaInEveryMode() {
        // free: a fast fling up and left coasts to rest, not reported while it still moves
        start(Mover.MODE_FREE, 0);
        dragAndFling(-150, -200, 3000, 3000);
        settle();
        assertTrue(movingCalls > 0);
        assertTrue("velocity " + steady[2], steady[2] < world.steadyThreshold);
        assertTrue(steady[0] >= 0 && steady[0] <= 880 && steady[1] >= 0 && steady[1] <= 1820);
        // The drag alone leaves the frame at 250, 600 (400 - 150, 800 - 200), so a rest below 300
        // and 600 shows the fling carried it further up and left.
        assertTrue(steady[0] < 300 && steady[1] < 600);
        assertFalse(world.isMoving());

        // edge: a slow release snaps to the nearest allowed edge
        steady = null;
        start(Mover.MODE_EDGE, Mover.EDGE_LEFT | Mover.EDGE_RIGHT);
        // The drag puts the frame's left at 750, nearer the right limit 880 than the left limit 0,
        // so the snap goes right.
        dragAndFling(350, 100, 500, 500);
        settle();
        assertEquals(880, steady[0], 1f);
        assertTrue(steady[1] >= 0 && steady[1] <= 1820);

        // corner: a fast fling right and down flips to the bottom right corner
        steady = null;
        start(Mover.MODE_CORNER, 0);
        dragAndFling(50, 50, 3000, 6000);
        settle();
        assertRestsAt("corner", 880, 1820);

        // anchor: back to where the mover was placed
        steady = null;
        start(Mover.MODE_ANCHOR, 0);
        dragAndFling(300, 500, 3000, 3000);
        settle();
        // The anchor is FRAME's own top left corner, where the mover was placed.
        assertRestsAt("anchor", 400, 800);
    }

    @Test
    public void stateCheckReportsRestingPlaceOfStalledMover() {
        start(Mover.MODE_ANCHOR, 0);
        dragAndFling(300, 500, 3000, 3000);
        // The world is paused mid-flight, yet ten seconds later onSteady must still have reported
        // the anchor.
        world.pauseWorldAsync();
        run(Duration.ofSeconds(10));
        assertRestsAt("anchor", 400, 800);
    }

    @Test
    public void stopByUserHaltsTheMover() {
        start(Mover.MODE_FREE, 0);
        dragAndFling(300, 300, 3000, 3000);
        assertTrue(world.isMoving());
        world.stopByUserAsync();
        run(Duration.ZERO);
        assertFalse(world.isMoving());
        assertFalse(world.animator.isRunning());
        assertEquals(0f, world.mover.getBody().getLinearVelocity().length(), 0f);
        int calls = movingCalls;
        run(Duration.ofSeconds(1));
        // No onMoving arrives in the second after stopping.
        assertEquals(calls, movingCalls);
    }

    @Test
    public void teardownWhileMovingFreesTheWorld() {
        start(Mover.MODE_CORNER, 0);
        dragAndFling(300, 300, 3000, 6000);
        assertTrue(world.positionConstraintActive);
        world.destroyWorldAsync();
        run(Duration.ofSeconds(1));
        assertNull(world.listener);
        assertFalse(world.mover.isBodyCreated());
        assertFalse(world.isMoving());
        // The body's world must end up with no bodies and no joints.
        assertEquals(0, world.mover.getBody().body.getWorld().getBodyCount());
        assertEquals(0, world.mover.getBody().body.getWorld().getJointCount());
        assertNull(steady);
    }
}
