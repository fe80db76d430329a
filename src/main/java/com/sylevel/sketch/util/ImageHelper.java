package com.sylevel.sketch.util;

/**
 * Colour rules of the brush box: a deep (dark) colour is shown lightened so the brush buttons stay
 * visible, e.g. black is shown as 0xff888888.
 */
public class ImageHelper {

    private static final int LIGHTEN = 0x88;

    /**
     * True when each of red, green and blue is below 0x88.
     */
    public static boolean isDeepRGB(int rgb) {
        return ((rgb >> 16) & 0xff) < LIGHTEN && ((rgb >> 8) & 0xff) < LIGHTEN && (rgb & 0xff) < LIGHTEN;
    }

    /**
     * The opaque colour with 0x88 added to each channel of a deep colour (at most 0xff).
     */
    public static int toPureRGB(int color) {
        int r = Math.min(((color >> 16) & 0xff) + LIGHTEN, 0xff);
        int g = Math.min(((color >> 8) & 0xff) + LIGHTEN, 0xff);
        int b = Math.min((color & 0xff) + LIGHTEN, 0xff);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
