package com.sylevel.sketch.replay;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of a replay: the paint and path PathView draws it with, and its duration in seconds.
 */
public class PathPlayerCarrier {
    private Paint paint;
    private Path path;
    private float duration;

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

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setBoardSize(float boardSize) {
    }
}
