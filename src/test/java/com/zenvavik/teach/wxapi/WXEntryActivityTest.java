/*
 * Tests WXEntryActivity as WeChat starts it: WechatHandlerActivity reads the "message" extra,
 * calls onShowMessageFromWXReq because "show" is true, and then finishes. An app-extend object
 * must start SplashActivity and send its extInfo to the running MainActivity's Dart side as a
 * route, while other media types start nothing and leave MyApplication.ROUTE_EXTRAS null. A route
 * stored in ROUTE_EXTRAS before MainActivity starts must be sent on startup and then cleared.
 */
package com.zenvavik.teach.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.zenvavik.teach.MainActivity;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * This is a media type other than WXAppExtendObject; only its class matters, since the message
     * is sent as a Serializable extra.
     */
    static class TextObject implements WXMediaMessage.IMediaObject {
    }

    /** Starts WXEntryActivity as WeChat does when it shows the app's message. */
    private static WXEntryActivity show(WXMediaMessage.IMediaObject object) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("show", true).putExtra("message", new WXMediaMessage(object));
        // The activity finishes inside onCreate, but get() still returns it, so its shadow can
        // report what it started.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void appExtendMessageOpensLaunchScreenAndRoutesDart() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        WXEntryActivity entry = show(new WXAppExtendObject("/course/9"));
        assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[com.zenvavik/native: route /course/9]", main.get().getFlutterEngine().getDartExecutor().sentToDart.toString());
        main.destroy();

        // Another media type does nothing.
        entry = show(new TextObject());
        assertNull(shadowOf(entry).getNextStartedActivity());
        // An unhandled media type must not leave a route waiting for the next MainActivity start.
        assertNull(MyApplication.ROUTE_EXTRAS);
    }

    @Test
    public void routeThatCameBeforeStartIsHandedOnOnce() {
        // This is the state left when a route comes in before MainActivity exists.
        MyApplication.ROUTE_EXTRAS = "/course/9";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("[com.zenvavik/native: route /course/9]", main.get().getFlutterEngine().getDartExecutor().sentToDart.toString());
        // Clearing it means a later MainActivity start will not send the same route again.
        assertNull(MyApplication.ROUTE_EXTRAS);
        main.destroy();
    }
}
