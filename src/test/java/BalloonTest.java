/*
 * Drives one live Balloon sketch from JUnit and checks the segment geometry it computes. The
 * sketch starts once and then draws only on request, so each test controls when frames happen. All
 * tests share the same instance, so mouse and key values set in one test stay in place for the
 * tests that run after it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import processing.core.PApplet;
import processing.core.PVector;

/** Runs the real sketch under the display; README says how to give it one. */
@Timeout(60)
class BalloonTest {

    static Balloon sketch;

    @BeforeAll
    @Timeout(60)
    static void start() throws InterruptedException {
        sketch = new Balloon();
        PApplet.runSketch(new String[] {"Balloon"}, sketch);
        // runSketch returns before its animation thread has drawn anything, so this polls until
        // the sketch has drawn two frames.
        while (sketch.frameCount < 2) {
            Thread.sleep(20);
        }
        // From here on a frame is drawn only when a test asks for one.
        sketch.noLoop();
        // Gives a frame that may already be under way time to finish before any test reads the
        // segments.
        Thread.sleep(500);
    }

    static void frame() throws InterruptedException {
        int count = sketch.frameCount;
        sketch.redraw();
        // redraw only requests a frame, so this polls until frameCount moves past the recorded
        // value.
        while (sketch.frameCount == count) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    static void assertVector(float x, float y, float z, PVector v) {
        assertEquals(x, v.x, 1e-3f);
        assertEquals(y, v.y, 1e-3f);
        assertEquals(z, v.z, 1e-3f);
    }

    static void assertChained() {
        // Each segment must start exactly where the one before it ends, within 1e-3; with fewer
        // than two segments nothing is checked.
        for (int i = 1; i < sketch.totalSegments; i++) {
            PVector end = sketch.segments[i - 1].endAbsoluteVec;
            assertVector(end.x, end.y, end.z, sketch.segments[i].startAbsoluteVec);
        }
    }

    @Test
    void framesChainTheSegments() throws InterruptedException {
        frame();
        assertVector(0, 0, 0, sketch.segments[0].startAbsoluteVec);
        assertChained();
    }

    @Test
    void mouseSteersSegmentOne() throws InterruptedException {
        sketch.mouseX = sketch.width / 2 + 100;
        sketch.mouseY = sketch.height / 2 - 40;
        frame();
        PVector end = sketch.segments[1].endRelativeVec;
        // The mouse offset from the centre, (100, -40), is expected to come out scaled by -1/4 as
        // (-25, 10).
        assertEquals(-25, end.x, 1e-3f);
        assertEquals(10, end.y, 1e-3f);
        assertChained();
    }

    @Test
    void rKeyDrawsNewSegments() {
        PVector[] before = new PVector[sketch.totalSegments];
        for (int i = 0; i < sketch.totalSegments; i++) {
            before[i] = sketch.segments[i].endRelativeVec;
        }
        sketch.key = 'r';
        // Calls the handler directly on the test thread, and no frame is drawn afterwards.
        sketch.keyPressed();
        for (int i = 0; i < sketch.totalSegments; i++) {
            Balloon.Segment segment = sketch.segments[i];
            PVector end = segment.endRelativeVec;
            // Compares references, so it passes only if a new vector object was assigned.
            assertTrue(end != before[i]);
            for (float c : end.array()) {
                assertTrue(c >= -150 && c < 150, "component " + c);
            }
            PVector cross = segment.startCrossRelativeVec;
            assertEquals(0, cross.dot(end), 1e-2f);
            assertEquals(50, cross.mag(), 1e-3f);
            assertVector(end.x, end.y, end.z, segment.endAbsoluteVec);
        }
    }

    @Test
    void parseLaysTheOrbitOnTheControlCircle() throws InterruptedException {
        frame();
        // Segment's offset (0, 0, 0), axis (25, 0, 0) and control (0, 10, 0): a circle of radius 10
        // in the plane x = 0.
        PVector[] orbit = sketch.segments[2].orbit;
        for (int i = 0; i < orbit.length; i++) {
            assertEquals(0, orbit[i].x, 1e-3f);
            assertEquals(10, orbit[i].mag(), 1e-3f);
            if (i > 0) {
                // A 7.2 degree step between neighbouring points means 50 steps to go once around
                // the circle.
                assertEquals(7.2f, PApplet.degrees(PVector.angleBetween(orbit[i - 1], orbit[i])), 1e-2f);
            }
        }
    }

    @Test
    void rotations() {
        // 90 degrees about the line x = 10, y = 0, pointing along +z.
        assertVector(10, 1, 0, sketch.rotateAroundArbitraryAxis(
                new PVector(10, 0, 0), new PVector(11, 0, 0), new PVector(10, 0, 5), 90));
        // The expected signs fix each turn's direction: 90 degrees about z takes +x to -y, and 90
        // degrees about x takes +y to -z.
        PVector origin = new PVector(0, 0, 0);
        assertVector(0, -1, 0, sketch.rotateAroundZAxis(origin, new PVector(1, 0, 0), 90));
        assertVector(0, 0, 1, sketch.rotateAroundYAxis(origin, new PVector(1, 0, 0), 90));
        assertVector(0, 0, -1, sketch.rotateAroundXAxis(origin, new PVector(0, 1, 0), 90));
    }
}
