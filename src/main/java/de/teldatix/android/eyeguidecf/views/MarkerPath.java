/*
 * A Path that also records, as plain floats, every point passed to moveTo and lineTo. On close it
 * copies them into an array that tap handling tests against, together with a separately set hit
 * polygon. A name and a label travel with the shape for reporting a selection.
 */
package de.teldatix.android.eyeguidecf.views;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Keeps a marker's hit area, invisible and visible shape plus various additional properties.
 */
public class MarkerPath extends Path {

    /**
     * These are the coarse polygon checked first on a tap. They are set from outside and never
     * derived from the drawn path.
     */
    private Float[] hitPoints;

    private Float[] closedPoints;

    /**
     * Coordinates are stored flat as x, y pairs, so the list size is always even.
     */
    private ArrayList pointBuffer = new ArrayList();

    private String name;

    private String label;

    public void setName(String name) {
        this.name = name;
    }

    public void setHitPoints(Float[] hitPoints) {
        this.hitPoints = hitPoints;
    }

    public Float[] getClosedPoints() {
        return closedPoints;
    }

    public void setLabel(String label) {
        this.label = label;

    }

    public Float[] getHitPoints() {
        return hitPoints;
    }

    public String getName() {
        return name;
    }

    @Override
    public void close() {
        super.close();

        // The buffer is never cleared, so each close snapshots every point since construction,
        // across all contours. For example, moveTo(0,0), lineTo(10,0), close gives [0,0,10,0].
        closedPoints = new Float[pointBuffer.size()];
        pointBuffer.toArray(closedPoints);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);

        pointBuffer.add(x);
        pointBuffer.add(y);
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);

        pointBuffer.add(x);
        pointBuffer.add(y);
    }

    @Override
    public void transform(Matrix matrix) {
        // Only the drawn path moves. The recorded points keep the coordinates they were drawn in,
        // which is the space taps are mapped back into.
        super.transform(matrix);
    }
}
