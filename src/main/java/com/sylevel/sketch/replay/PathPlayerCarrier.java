package com.sylevel.sketch.replay;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of a replay: the paint and path PathView draws it with, and its duration in seconds
 * (data).
 */
public class PathPlayerCarrier {
    private Paint paint;
    private Path path;
    private float data;

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public float getData() {
        return data;
    }

    public void setData(float data) {
        this.data = data;
    }

    public void setBoardSize(float boardSize) {
    }
}
