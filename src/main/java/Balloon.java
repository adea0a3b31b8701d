/*
 * Renders a 3D Processing scene under a PeasyCam orbit camera: reference axes plus a chain of five
 * segments, each drawn as guide lines and a fan of translucent triangles spun by quaternion
 * rotation. Each frame, the mouse steers the second segment's end vector, then every segment
 * rebuilds its absolute points from its relative ones, shifted by the summed end vectors of the
 * segments before it, so the guides are laid end to end. Pressing R re-randomizes every segment's
 * end vector.
 */
import peasy.PeasyCam;

import processing.core.PApplet;
import processing.core.PVector;

public class Balloon extends PApplet {

    PeasyCam cam;

    // axis systems
    float axis_X = 0;
    float axis_Y = 0;
    float axis_Z = 0;
    float control_X = 100;
    float control_Y = 100;
    float control_Z = 0;
    float offset_X = 0;
    float offset_Y = 100;
    float offset_Z = 0;

    /**
     * Sizes both arrays and sets the colour phase spacing in drawWidthArray; draw indexes
     * segments[1], so it must be at least 2.
     */
    int totalSegments = 5;
    PVector[] orbit = new PVector[totalSegments];
    Segment[] segments = new Segment[totalSegments];

    public void settings() {
        // The 3D renderer is needed for the z coordinates in line, box and vertex calls and for
        // PeasyCam.
        size(1200, 800, "processing.opengl.PGraphics3D");
    }

    public void setup() {
        // Camera starts 1000 units from the origin; zoom is then clamped between 50 and 2000.
        cam = new PeasyCam(this, 1000);
        cam.setMinimumDistance(50);
        cam.setMaximumDistance(2000);
        for(int i = 0; i < totalSegments; i++) {
            segments[i] = new Segment();
            // Seeds run 1 to totalSegments and phase each segment's spin and colour; inside the
            // Segment constructor seed is still 0.
            segments[i].seed = i + 1;
        }
    }

    public void draw() {
        background(0);
        drawAxes(400);
        PVector prevEndAbsoluteVec = new PVector(0, 0, 0);
        // Centre of the window maps to 0; with a 1200-wide window, mouseX 800 gives x = -0.25 *
        // 200 = -50. The z component keeps its random value.
        segments[1].endRelativeVec.y = -0.25f * (mouseY - height/2);
        segments[1].endRelativeVec.x = -0.25f * (mouseX - width/2);
        // Must follow the edit so the perpendicular cross vectors match the new end vector.
        segments[1].resetRelatives();
        for(int i = 0; i < totalSegments; i++) {
            // Recopying relatives before adding the offset keeps the offset from piling up frame
            // after frame.
            segments[i].createAbsolutes();
            segments[i].updateAbsolutes(prevEndAbsoluteVec);
            // Grown only after this segment used it, so segment i starts at the sum of ends
            // 0..i-1; ends (10,0,0) and (5,5,0) put the third segment's start at (15,5,0).
            prevEndAbsoluteVec.add(segments[i].endRelativeVec);
            segments[i].parse();
        }
        for(int i =0; i < totalSegments; i++) {
            segments[i].drawGuides();
            segments[i].draw();
        }
    }

    public void keyPressed() {
        if(key == 'r' || key == 'R') {
            for(int i = 0; i < totalSegments; i++) {
                // Order matters: resetRelatives needs the new end vector, and createAbsolutes
                // copies the recomputed cross vectors.
                segments[i].createRelatives();
                segments[i].resetRelatives();
                segments[i].createAbsolutes();
            }
        }
        
    }

    public void drawAxes(float rad) {
        noFill();
        strokeWeight(1);
        // x
        stroke(255f, 000f, 000f, 255f);
        line(0, 0, 0, rad, 0, 0);
        // y
        stroke(000f, 255f, 000f, 255f);
        line(0, 0, 0, 0, rad, 0);
        // z
        stroke(000f, 000f, 255f, 255f);
        line(0, 0, 0, 0, 0, rad);
        // pos y
        stroke(0xFF00FF00, 51f);
        pushMatrix();
        translate(0, rad, 0);
        box(10);
        popMatrix();
        // pos x
        stroke(0xFFFF0000, 51f);
        pushMatrix();
        translate(rad, 0, 0);
        box(10);
        popMatrix();
        // pos z
        stroke(0xFF0000FF, 51f);
        pushMatrix();
        translate(0, 0, rad);
        box(10);
        popMatrix();
        // mid circle
        stroke(0xFFFFFFFF, 51f);
        // Drawn in the x-y plane at z = 0 with diameter 200.
        ellipse(0, 0, 200f, 200f);
        // boundaries
        stroke(0xFFFFFFFF, 51f);
        // Cube centred on the origin with side 800 for rad 400, so each axis ends at a face
        // centre.
        box(rad * 2f);
    }

    /**
     * Holds a as the scalar part and b, c, d as the vector part, as quat_mult reads them; the
     * constructor overwrites the default values.
     */
    class Quaternion {
        public float a = 0;
        public float b = 0;
        public float c = 0;
        public float d = 1;
        public Quaternion(float a_, float b_, float c_, float d_) {
            a = a_;
            b = b_;
            c = c_;
            d = d_;
        }
    }

    /**
     * Hamilton product q1 times q2; order of arguments matters because quaternion multiplication
     * is not commutative.
     */
    public Quaternion quat_mult(Quaternion q1, Quaternion q2) {
        float w, x, y, z;
        w = (q1.a) * (q2.a) - (q1.b) * (q2.b) - (q1.c) * (q2.c) - (q1.d) * (q2.d);
        x = (q1.a) * (q2.b) + (q1.b) * (q2.a) + (q1.c) * (q2.d) - (q1.d) * (q2.c);
        y = (q1.a) * (q2.c) - (q1.b) * (q2.d) + (q1.c) * (q2.a) + (q1.d) * (q2.b);
        z = (q1.a) * (q2.d) + (q1.b) * (q2.c) - (q1.c) * (q2.b) + (q1.d) * (q2.a);

        return new Quaternion(w, x, y, z);
    }

    /**
     * Same products as quat_mult minus the scalar term, which is zero for q v q-conjugate with
     * unit q, so only the rotated point is kept.
     */
    public PVector quat_pointmult(Quaternion q1, Quaternion q2) {
        float x, y, z;
        x = (q1.a) * (q2.b) + (q1.b) * (q2.a) + (q1.c) * (q2.d) - (q1.d) * (q2.c);
        y = (q1.a) * (q2.c) - (q1.b) * (q2.d) + (q1.c) * (q2.a) + (q1.d) * (q2.b);
        z = (q1.a) * (q2.d) + (q1.b) * (q2.c) - (q1.c) * (q2.b) + (q1.d) * (q2.a);

        return new PVector(x, y, z);
    }

    /**
     * Rotates vec by angle degrees about the line from rotationPoint toward axisPoint, using q v
     * q-conjugate with q built from the half angle; the two points must differ to give a
     * direction. Example: origin, axisPoint (25,0,0), vec (0,10,0), 90 gives (0,0,10).
     */
    public PVector rotateAroundArbitraryAxis(PVector rotationPoint, PVector vec, PVector axisPoint, float angle) {
        PVector rotatedPoint = vec.get();
        PVector axis = axisPoint.get();
        PVector offset = rotationPoint.get();
        rotatedPoint.sub(offset);
        axis.sub(offset);
        axis.normalize();
        angle = radians(angle);
        float sa = sin(angle * 0.5f);
        float ca = cos(angle * 0.5f);
        Quaternion q = new Quaternion(ca, axis.x * sa, axis.y * sa, axis.z * sa);
        Quaternion v = new Quaternion(0, rotatedPoint.x, rotatedPoint.y, rotatedPoint.z);
        Quaternion o = new Quaternion(q.a, -q.b, -q.c, -q.d);
        rotatedPoint = quat_pointmult(quat_mult(q, v), o);
        rotatedPoint.add(offset);
        return rotatedPoint;
    }

    /**
     * Example: rotating (1,0,0) by 90 about the origin gives (0,-1,0).
     */
    public PVector rotateAroundZAxis(PVector rotationPoint, PVector vec, float angle) {
        // rotating orthogonally about a fixed axis
        PVector rotatedPoint = vec.get();
        rotatedPoint.sub(rotationPoint);
        angle = radians(angle);
        float cs = cos(angle);
        float sn = sin(angle);
        float x = rotatedPoint.x * cs + rotatedPoint.y * sn;
        float y = -rotatedPoint.x * sn + rotatedPoint.y * cs ;
        float z = rotatedPoint.z;
        rotatedPoint = new PVector(x, y, z);
        rotatedPoint.add(rotationPoint);
        return rotatedPoint;
    }

    /**
     * Example: rotating (1,0,0) by 90 about the origin gives (0,0,1).
     */
    public PVector rotateAroundYAxis(PVector rotationPoint, PVector vec, float angle) {
         // rotating orthogonally about a fixed axis
        PVector rotatedPoint = vec.get();
        rotatedPoint.sub(rotationPoint);
        angle = radians(angle);
        float cs = cos(angle);
        float sn = sin(angle);
        float x = rotatedPoint.x * cs - rotatedPoint.z * sn;
        float y = rotatedPoint.y;
        float z = rotatedPoint.x * sn + rotatedPoint.z * cs ;
        rotatedPoint = new PVector(x, y, z);
        rotatedPoint.add(rotationPoint);
        return rotatedPoint;
    }

    /**
     * Example: rotating (0,1,0) by 90 about the origin gives (0,0,-1).
     */
    public PVector rotateAroundXAxis(PVector rotationPoint, PVector vec, float angle) {
         // rotating orthogonally about a fixed axis
        PVector rotatedPoint = vec.get();
        rotatedPoint.sub(rotationPoint);
        angle = radians(angle);
        float cs = cos(angle);
        float sn = sin(angle);
        float x = rotatedPoint.x;
        float y = rotatedPoint.y * cs + rotatedPoint.z * sn;
        float z = -rotatedPoint.y * sn + rotatedPoint.z * cs ;
        rotatedPoint = new PVector(x, y, z);
        rotatedPoint.add(rotationPoint);
        return rotatedPoint;
    }

    /**
     * One link of the chain: random relative vectors define its guides, absolute copies place them
     * in the chain, and an orbit of points spun around its axis forms its fan.
     */
    class Segment {

        public PVector offset;
        public PVector axis;
        public PVector control;
        public PVector armLength;
        public PVector storedOffset;
        public PVector storedAxis;
        public PVector storedControl;

        public int seed;
        public float angle;
        public int totalLines = 50;
        /**
         * Entries start null and are filled by parse, which draw in the sketch runs before
         * drawing.
         */
        public PVector[] orbit = new PVector[totalLines];

        // relative
        public PVector startRelativeVec;
        /**
         * The start vector stays at the origin; the cross vectors mark a 50-unit perpendicular at
         * start and end, built against the fixed +z pseudo vector.
         */
        public PVector endRelativeVec;
        public PVector startCrossRelativeVec;
        public PVector endCrossRelativeVec;
        public PVector pseudoRelativeVec;
        // absolute
        public PVector startAbsoluteVec;
        public PVector endAbsoluteVec;
        public PVector startCrossAbsoluteVec;
        public PVector endCrossAbsoluteVec;
        public PVector pseudoAbsoluteVec;

        int from;
        int to;

        public float scalar;

        /**
         * createRelatives, resetRelatives, createAbsolutes must run in this order, since each
         * reads what the previous one set.
         */
        public Segment() {
            from = color(255, 0, 102);
            to = color(0, 102, 153);
            scalar = 50;
            axis = new PVector(25, 0, 0);
            offset = new PVector(0, 0, 0);
            control = new PVector(0, 10, 0);
            armLength = new PVector(25, 0, 0);
            storedAxis = new PVector(0, random(25), random(25));
            storedOffset = offset.get();
            storedControl = control.get();
            createRelatives();
            resetRelatives();
            createAbsolutes();
        }

        public void createRelatives() {
            int range = 300;
            float center = range * 0.5f;
            startRelativeVec = new PVector(0, 0, 0);
            // Each component falls in [-150, 150).
            endRelativeVec = new PVector(random(range) - center, 
                                            random(range) - center,
                                            random(range) - center
                                            );
            pseudoRelativeVec = new PVector(0, 0, scalar);
            startCrossAbsoluteVec = new PVector(0, 0, 0);
            endCrossAbsoluteVec = new PVector(0, 0, 0);
        }

        public void resetRelatives() {
            // Example: end (100,0,0) cross pseudo (0,0,50) is (0,-5000,0), scaled to (0,-50,0);
            // endCross becomes (100,-50,0).
            startCrossRelativeVec = endRelativeVec.cross(pseudoRelativeVec);
            startCrossRelativeVec.normalize();
            startCrossRelativeVec.mult(scalar);
            endCrossRelativeVec = startCrossRelativeVec.get();
            endCrossRelativeVec.add(endRelativeVec);
        }

        public void createAbsolutes() {
            startAbsoluteVec = startRelativeVec.get();
            endAbsoluteVec = endRelativeVec.get();
            startCrossAbsoluteVec = startCrossRelativeVec.get();
            endCrossAbsoluteVec = endCrossRelativeVec.get();
            pseudoAbsoluteVec = pseudoRelativeVec.get();
        }

        /**
         * Adds in place, so it must run once after createAbsolutes each frame.
         */
        public void updateAbsolutes(PVector offset) {
            startAbsoluteVec.add(offset);
            endAbsoluteVec.add(offset);
            startCrossAbsoluteVec.add(offset);
            endCrossAbsoluteVec.add(offset);
            pseudoAbsoluteVec.add(offset);
        }

        public void parse() {
            for(int i = 0; i < totalLines; i++) {
                // Example: seed 1, i = 0, frameCount 0 gives 0 + 360 * 0.98 = 352.8 degrees; the
                // frameCount term advances every point one degree per frame.
                angle = 360f * i / totalLines;
                angle += 360f * (1f - parseFloat(seed) / totalLines);
                angle += frameCount;
                // With the constructor's values, control (0,10,0) spins about the x axis through
                // the origin, tracing a radius-10 circle in the y-z plane.
                orbit[i] = rotateAroundArbitraryAxis(offset, control, axis, angle);
                
            }
        }

        public void draw() {
            drawWidthArray(orbit, -1);
        }

        public void drawGuides() {
            drawPoint(endAbsoluteVec, 3, 0xFFFFFFFF, 255f);

            drawLine(startAbsoluteVec, endAbsoluteVec, 1, 0xFFFFFFFF, 102f);
            drawLine(startAbsoluteVec, pseudoAbsoluteVec, 1, 0xFFFFFFFF, 102f);

            drawPoint(startCrossAbsoluteVec, 3, 0xFFFF00FF, 255f);
            drawLine(startAbsoluteVec, startCrossAbsoluteVec, 1, 0xFFFF00FF, 102f);

            drawPoint(endCrossAbsoluteVec, 3, 0xFF00FF00, 255f);
            drawLine(endAbsoluteVec, endCrossAbsoluteVec, 1, 0xFF00FF00, 102f);
        }

        public void drawWidthArray(PVector[] vArray, int col) {
            PVector v1, v2;
            int len = vArray.length;
            // r swings between 0 and 1 over 1000 frames; seed/totalSegments shifts each segment's
            // colour by a fifth of that cycle.
            float r = sin((parseFloat(seed) / totalSegments + frameCount * 0.001f) * TWO_PI) * 0.5f + 0.5f;
            float opacity;
            strokeWeight(1);
            
            int lerped = lerpColor(from, to, r);
            for(int i = 1; i < len; i++) {
                v1 = vArray[i];
                v2 = vArray[i-1];
                // Opacity rises with index, from 255/50 = 5.1 at i = 1 to 249.9 at i = 49.
                opacity = parseFloat(i) / len * 255f;
                
                noStroke();
                fill(lerped, opacity);
                // Each step fills a triangle from two neighbouring orbit points to offset.
                beginShape(TRIANGLE_FAN);
                vertex(v2.x, v2.y, v2.z);
                vertex(v1.x, v1.y, v1.z);
                vertex(offset.x, offset.y, offset.z);
                vertex(v2.x, v2.y, v2.z);
                endShape();
                
            }
        }

        public void drawPoint(PVector p, int wth, int col, float alp) {
            strokeWeight(wth);
            stroke(col, alp);
            point(p.x, p.y, p.z);
        }

        public void drawLine(PVector p1, PVector p2, float wth, int col, float alp) {
            strokeWeight(wth);
            stroke(col, alp);
            line(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z);
        }
    }

    public static void main(String[] args) {
        // The class name passed must match this sketch's class; --present opens it full screen
        // with the given window and stop colours.
        PApplet.main(new String[] {"--present", "--window-color=#666666", "--stop-color=#cccccc", "Balloon"});
    }

}
