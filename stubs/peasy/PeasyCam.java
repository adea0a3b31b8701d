/*
 * Stand-in for the PeasyCam camera library, which no package registry reachable here serves.
 * Written from Balloon's calls alone: a camera that looks at the origin from a distance, orbits
 * it with a left-drag and zooms with the mouse wheel, the distance kept between a minimum and a
 * maximum.
 */
package peasy;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.MouseEvent;

public class PeasyCam {

    private final PApplet parent;
    private double distance;
    private double minimumDistance = 1;
    private double maximumDistance = Double.MAX_VALUE;
    // Orbit angles in radians: pitch turns the eye about the x axis, then yaw about the y axis.
    private double yaw;
    private double pitch;
    private int lastX;
    private int lastY;

    public PeasyCam(PApplet parent, double distance) {
        this.parent = parent;
        this.distance = distance;
        parent.registerMethod("pre", this);
        parent.registerMethod("mouseEvent", this);
    }

    public void setMinimumDistance(double minimumDistance) {
        this.minimumDistance = minimumDistance;
        distance = Math.max(distance, minimumDistance);
    }

    public void setMaximumDistance(double maximumDistance) {
        this.maximumDistance = maximumDistance;
        distance = Math.min(distance, maximumDistance);
    }

    /** Called by the sketch before every draw(). */
    public void pre() {
        double sy = Math.sin(yaw), cy = Math.cos(yaw), sp = Math.sin(pitch), cp = Math.cos(pitch);
        // The eye starts at (0, 0, distance) with up (0, 1, 0); both turn with the orbit.
        parent.camera((float) (distance * cp * sy), (float) (-distance * sp), (float) (distance * cp * cy),
                0, 0, 0,
                (float) (sp * sy), (float) cp, (float) (sp * cy));
    }

    /** Called by the sketch for every mouse event. */
    public void mouseEvent(MouseEvent event) {
        if (event.getAction() == MouseEvent.DRAG && event.getButton() == PConstants.LEFT) {
            yaw -= (event.getX() - lastX) * 0.01;
            pitch += (event.getY() - lastY) * 0.01;
        } else if (event.getAction() == MouseEvent.WHEEL) {
            distance *= Math.pow(1.1, event.getCount());
            distance = Math.min(Math.max(distance, minimumDistance), maximumDistance);
        }
        lastX = event.getX();
        lastY = event.getY();
    }
}
