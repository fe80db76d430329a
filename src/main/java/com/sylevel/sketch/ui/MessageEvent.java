/*
 * Wraps a single background bitmap in a public field with matching getter and setter; toString
 * prints the bitmap's own string form.
 */
package com.sylevel.sketch.ui;

import android.graphics.Bitmap;

public class MessageEvent {

    public Bitmap bgBitmap;

    public MessageEvent(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    @Override
    public String toString() {
        return "MessageEvent{" +
                "bgBitmap=" + bgBitmap +
                '}';
    }
}
