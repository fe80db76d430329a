package com.sylevel.sketch.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one stroke in the order they were drawn.
 */
public class DrawingPath {

    private final List<DrawingPoint> points = new ArrayList<>();

    public void addPoint(DrawingPoint point) {
        points.add(point);
    }

    public List<DrawingPoint> getPoints() {
        return points;
    }
}
