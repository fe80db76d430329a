package com.sylevel.sketch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImageHelperTest {

    /** Deep colours (every channel below 0x88) are lightened by 0x88 per channel, at most 0xff. */
    @Test
    public void deepColoursAreLightened() {
        assertTrue(ImageHelper.isDeepRGB(0x878787));
        assertFalse(ImageHelper.isDeepRGB(0x000088));
        assertEquals(0xff888888, ImageHelper.isBecomePureRGB(0xff000000));
        assertEquals(0xffff98a8, ImageHelper.isBecomePureRGB(0x7f7f1020));
    }
}
