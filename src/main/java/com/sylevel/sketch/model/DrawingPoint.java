package com.sylevel.sketch.model;

/**
 * One touch point of a stroke. Every point carries the pointer id that was current when it was
 * made; IncrementPointerID starts a new id for each stroke.
 */
public class DrawingPoint {

    private static long CURRENT_POINTER_ID = 0;

    private final long pointerID;
    private final float x;
    private final float y;

    public DrawingPoint(float x, float y) {
        this.x = x;
        this.y = y;
        this.pointerID = CURRENT_POINTER_ID;
    }

    public static void IncrementPointerID() {
        CURRENT_POINTER_ID++;
    }
}
