package com.sylevel.sketch.model;

/**
 * One drawing step: the path of a stroke.
 */
public class DrawingStep {

    private final DrawingPath drawingPath = new DrawingPath();

    public DrawingStep(int width, int height) {
    }

    public DrawingPath getDrawingPath() {
        return drawingPath;
    }
}
