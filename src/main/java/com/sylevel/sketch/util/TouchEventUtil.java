package com.sylevel.sketch.util;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Geometry of multi-finger touches.
 */
public class TouchEventUtil {

    /**
     * The point halfway between the first two fingers.
     */
    public static PointF middleOfTwoFinger(MotionEvent event) {
        return new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
}
