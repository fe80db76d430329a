package com.sylevel.sketch.model;

/**
 * One drawing step: the path of a stroke on a board of the given size.
 */
public class DrawingStep {

    private final int width;
    private final int height;
    private final DrawingPath drawingPath = new DrawingPath();

    public DrawingStep(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public DrawingPath getDrawingPath() {
        return drawingPath;
    }
}
