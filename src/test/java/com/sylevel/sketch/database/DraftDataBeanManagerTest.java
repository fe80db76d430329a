package com.sylevel.sketch.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DraftDataBeanManagerTest {

    /** A draft is stored under its save time; an update rewrites that record only. */
    @Test
    public void draftKeyAndUpdate() {
        DraftDataBeanManager manager = DraftDataBeanManager.newInstance(RuntimeEnvironment.getApplication());
        manager.insert(new DraftDataBean(null, 128, "/a.webp", "{}", "one", 720, 1000L, 1000L));
        manager.insert(new DraftDataBean("/bg.jpg", 50, "/b.webp", "{}", "two", 720, 2000L, 2000L));
        assertTrue(manager.retrieve(1000L));
        assertFalse(manager.retrieve(3000L));

        manager.update("/bg2.jpg", 200, "/a.webp", "{\"v\":\"v2.0.0\"}", "renamed", 720, 1000L, 1500L);
        DraftDataBean bean = DraftDataBeanManager.newInstance(RuntimeEnvironment.getApplication()).find(1000L);
        assertEquals("renamed", bean.getDraftName());
        assertEquals("/bg2.jpg", bean.getBackBitmapPath());
        assertEquals(200, bean.getBackBitmapAlpha());
        assertEquals(1500L, bean.getUpdateTime());
        assertEquals("two", manager.find(2000L).getDraftName());
        assertEquals(2, manager.getAll().size());

        manager.delete(bean);
        assertFalse(manager.retrieve(1000L));
        assertEquals(1, manager.getAll().size());
    }
}
