/*
 * Tests the app's JPush receiver by broadcasting the receiver base class's ACTION intent with a
 * "type" and a serialized "data" extra, which that class dispatches to the matching callback, then
 * running the main looper before asserting. An arrived notification must send its extras JSON to
 * Dart and record an AppReceivedNotification event. An opened notification must reach Dart only
 * after 200 ms, either through the running MainActivity or by starting MainActivity in a new task.
 * The alias must be set when MainActivity starts, set again after result 6002, and a successful
 * result must record the registration id. The static tracked list and JPushInterface.alias are
 * shared across runs, so each check resets them first.
 */
package com.zenvavik.teach.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.util.DeviceUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.zenvavik.teach.MainActivity;
import com.zenvavik.teach.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The list lives on the shared SensorsDataAPI instance, so it keeps entries from earlier tests
     * and setups; tests clear it after activity setup so that only the events caused by the
     * delivery are compared.
     */
    private final List<String> tracked = SensorsDataAPI.sharedInstance().tracked;

    /** Delivers a JPush event to the manifest's receiver, as the push service does. */
    private void deliver(String type, Serializable data) {
        // setPackage restricts the broadcast to this app, whose manifest declares the receiver
        // that extends JPushMessageReceiver.
        app.sendBroadcast(new Intent(JPushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("type", type).putExtra("data", data));
        // sendBroadcast only queues the intent; idle runs onReceive and any work it posts with no
        // delay, but not delayed posts such as the 200 ms one for opened notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The extras JSON is the only part the Dart message carries, while the msg_id, title and
     * content fill the tracking event checked in the arrived test.
     */
    private static NotificationMessage notification() {
        NotificationMessage n = new NotificationMessage();
        n.msgId = "m7";
        n.notificationTitle = "New lesson";
        n.notificationContent = "Lesson 3 is out";
        n.notificationExtras = "{\"route\":\"/lesson/3\"}";
        return n;
    }

    /**
     * The executor records each message sent to Dart as "channel: method argument", the form that
     * every assertion here compares.
     */
    private static List<String> dart(MainActivity main) {
        return main.getFlutterEngine().getDartExecutor().sentToDart;
    }

    @Test
    public void arrivedNotificationReachesDartAndIsTracked() {
        // setup() takes the activity through create, start and resume, so its Flutter engine
        // exists before the broadcast arrives.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tracked.clear();
        deliver("arrived", notification());
        assertEquals("[com.zenvavik/native: notificationArrived {\"route\":\"/lesson/3\"}]", dart(main.get()).toString());
        assertEquals("[AppReceivedNotification {\"msg_title\":\"New lesson\",\"msg_content\":\"Lesson 3 is out\",\"msg_id\":\"m7\"}]", tracked.toString());
        main.destroy();
    }

    @Test
    public void openedNotificationReachesDartWhetherAppRunsOrNot() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // ShadowActivityManager.setTasks fixes what getRunningTasks returns; with MainActivity as
        // the top activity, the receiver treats the app as running and sends to its engine rather
        // than starting an activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        tracked.clear();
        deliver("opened", notification());
        // The receiver posts the Dart call with a 200 ms delay, so after deliver's plain idle
        // nothing has been sent yet.
        assertEquals(0, dart(main.get()).size()); // only after 200 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[com.zenvavik/native: notificationOpened {\"route\":\"/lesson/3\"}]", dart(main.get()).toString());
        assertTrue(tracked.get(0).startsWith("AppOpenNotification"));
        main.destroy();

        // Not running: MainActivity starts in a new task with the extras.
        shadowOf(am).setTasks(Collections.emptyList());
        deliver("opened", notification());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // getNextStartedActivity pops the intent the receiver started from the application
        // context, where FLAG_ACTIVITY_NEW_TASK is required, hence the flag check.
        Intent started = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A fresh activity built from that intent must find the extras in it and send the route to
        // Dart during setup.
        ActivityController<MainActivity> cold = Robolectric.buildActivity(MainActivity.class, started).setup();
        assertEquals("[com.zenvavik/native: notificationOpened {\"route\":\"/lesson/3\"}]", dart(cold.get()).toString());
        cold.destroy();
    }

    @Test
    public void aliasIsSetOnStartAndAgainAfter6002AndSuccessReportsRegistrationId() {
        // The expected alias is "uid", then the stored user id, then the Android ID; user 42 gives
        // "uid42" followed by the device id.
        String alias = "uid42" + DeviceUtils.getAndroidID();
        // "flutter.user_id" is the key under which the Flutter side's stored preferences hold the
        // user id; its presence decides whether an alias is set.
        MyUtils.getSpUtils().put("flutter.user_id", "42");
        JPushInterface.alias = null;
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(alias, JPushInterface.alias);

        JPushInterface.alias = null;
        // Result code 6002 schedules another setAlias call; idling one minute of looper time runs
        // that delayed retry.
        deliver("alias", new JPushMessage(6002));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(alias, JPushInterface.alias);

        // The register event stores "reg-1" where getRegistrationID reads it, and tracked is
        // cleared afterwards so the register step's own events are not counted.
        deliver("register", "reg-1");
        tracked.clear();
        // Code 0 is a success, so the receiver records the "jgId" event with the registration id.
        deliver("alias", new JPushMessage(0));
        assertEquals("[jgId reg-1]", tracked.toString());

        // Logged out: no alias on start.
        MyUtils.getSpUtils().remove("flutter.user_id");
        JPushInterface.alias = null;
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(null, JPushInterface.alias);
    }
}
