package com.sylevel.sketch.model;

/**
 * One touch point of a stroke: the brushes tell a dot from a line by how many a stroke has.
 */
public class DrawingPoint {

    public DrawingPoint(float x, float y) {
    }

    public static void IncrementPointerID() {
    }
}
