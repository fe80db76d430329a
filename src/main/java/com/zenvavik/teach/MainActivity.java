/*
 * Bridges a Flutter UI and native Android screens over one MethodChannel. configureFlutterEngine
 * creates the channel and registers the player view factory, and onMethodCall turns each Dart
 * request into an Intent for a native activity. Results flow the other way: drawing-board and
 * draft uploads return through onActivityResult and are zipped by uploadSketch, while pushes,
 * routes and queue messages arrive as EventBus events (registered in onCreate, released in
 * onDestroy) and are forwarded to Dart as channel calls. Every outgoing call goes through
 * mChannel, so the channel must exist before onCreate makes its own calls.
 */
package com.zenvavik.teach;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import com.blankj.utilcode.util.DeviceUtils;
import com.zenvavik.teach.activity.FullscreenPlayActivity;
import com.sylevel.sketch.database.DraftDataBeanManager;
import com.sylevel.sketch.ui.activity.SketchActivity;
import com.sylevel.sketch.ui.activity.DraftActivity;
import com.sylevel.sketch.ui.activity.ReplayActivity;
import com.zenvavik.teach.activity.DownloadAllActivity;
import com.zenvavik.teach.activity.DownloadSelectActivity;
import com.zenvavik.teach.receiver.MqMsgReceiver;
import com.zenvavik.teach.utils.MyUtils;
import com.zenvavik.teach.views.MyPolyvPlayerFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Hosts the Flutter UI. The Flutter side opens the native screens through {@link #CHANNEL}, and
 * the native side hands events on to it over the same channel.
 */
public class MainActivity extends FlutterActivity implements MethodChannel.MethodCallHandler {

    public static final String POLYV_APP_ID = "polyv_app_id";
    public static final String POLYV_APP_SECRET = "polyv_app_secret";
    public static final String POLYV_USER_ID = "polyv_user_id";

    /**
     * The Dart side must open its MethodChannel with this same string, or calls in neither
     * direction arrive.
     */
    public static final String CHANNEL = "com.zenvavik/native";

    /** Request code of the drawing board; its upload result is zipped and handed to Dart. */
    private static final int REQUEST_SKETCH = 7;

    /**
     * Set in configureFlutterEngine and used by every outgoing invokeMethod; it is null until the
     * engine is configured.
     */
    private MethodChannel mChannel;
    /**
     * Receives local broadcasts with the action new_msg_received_action while this activity lives;
     * onCreate registers it and onDestroy unregisters it.
     */
    private final MqMsgReceiver mMqMsgReceiver = new MqMsgReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first because the Flutter embedding configures the engine during
        // it, which runs configureFlutterEngine and sets mChannel before the invokeMethod calls
        // below.
        super.onCreate(savedInstanceState);
        // Registration lets the four @Subscribe methods receive posted events; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMqMsgReceiver, new IntentFilter("new_msg_received_action"));
        // The push alias is set only for a signed-in user. It joins "uid", the user id and the
        // Android ID, so user 42 on a device whose ID is abc gets uid42abc.
        if (!TextUtils.isEmpty(MyUtils.getUserId()))
            JPushInterface.setAlias(this, 1, "uid" + MyUtils.getUserId() + DeviceUtils.getAndroidID());
        // A notification opened while the app wasn't running, or a route that came before this started.
        String extras = getIntent().getStringExtra("extras");
        if (extras != null) mChannel.invokeMethod("notificationOpened", extras);
        // The stored route is cleared after it is sent, so it is delivered once.
        if (MyApplication.ROUTE_EXTRAS != null) {
            mChannel.invokeMethod("route", MyApplication.ROUTE_EXTRAS);
            MyApplication.ROUTE_EXTRAS = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registrations in onCreate. Without it, the bus and the broadcast manager
        // would keep referring to this destroyed activity.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMqMsgReceiver);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The channel runs on the engine's binary messenger, and this activity answers all
        // incoming calls in onMethodCall.
        mChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        mChannel.setMethodCallHandler(this);
        // Lets Dart embed the native player under MyPolyvPlayerFactory.VIEW_TYPE; the factory is
        // given the same messenger.
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(MyPolyvPlayerFactory.VIEW_TYPE,
                new MyPolyvPlayerFactory(flutterEngine.getDartExecutor().getBinaryMessenger()));
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Each handled method starts a screen and replies success(null) at once, so the Dart
        // future completes when the screen is launched, not when it closes. Any other method name
        // gets notImplemented.
        switch (call.method) {
            case "openPlayer":
                openPlayer(call);
                result.success(null);
                break;
            case "openFullscreenPlay":
                openFullscreenPlay(call);
                result.success(null);
                break;
            case "openSketch":
                // Started for a result: the board's upload comes back through onActivityResult
                // under REQUEST_SKETCH.
                SketchActivity.start4Result(this, REQUEST_SKETCH);
                result.success(null);
                break;
            case "openDrafts":
                DraftActivity.start(this);
                result.success(null);
                break;
            case "replay":
                ReplayActivity.start(this, call.argument("keyUrl"), call.argument("name"));
                result.success(null);
                break;
            case "replayLocalData":
                ReplayActivity.startLocalData(this, call.argument("json"), call.argument("name"));
                result.success(null);
                break;
            case "openDownloadSelect":
                openDownloadSelect(call);
                result.success(null);
                break;
            case "openDownloadAll":
                startActivity(new Intent(this, DownloadAllActivity.class).putExtra("prePath", (String) call.argument("prePath")));
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    /** The course player with one of its five lists (PlayerActivity.PAGE_TYPE_*). */
    private void openPlayer(MethodCall call) {
        Intent intent = new Intent(this, PlayerActivity.class);
        // pageType must be sent, because casting a missing (null) argument to int throws a
        // NullPointerException.
        intent.putExtra("pageType", (int) call.argument("pageType"));
        intent.putExtra("jsonStr", (String) call.argument("jsonStr"));
        intent.putExtra("title", (String) call.argument("title"));
        intent.putExtra("cover", (String) call.argument("cover"));
        intent.putExtra("channelId", (String) call.argument("channelId"));
        intent.putExtra("courseId", (String) call.argument("courseId"));
        intent.putExtra("prePath", (String) call.argument("prePath"));
        // canSwitch defaults to true, and only an explicit false turns it off: absent gives true,
        // true gives true, false gives false.
        intent.putExtra("canSwitch", !Boolean.FALSE.equals(call.argument("canSwitch")));
        startActivity(intent);
    }

    /** One video online, full screen. */
    private void openFullscreenPlay(MethodCall call) {
        Intent intent = new Intent(this, FullscreenPlayActivity.class);
        intent.putExtra("vid", (String) call.argument("vid"));
        intent.putExtra("title", (String) call.argument("title"));
        // Fixed to false, so this route always plays the video online.
        intent.putExtra("isLocal", false);
        intent.putExtra("prePath", (String) call.argument("prePath"));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an upload result that carries data is handled; a cancel or any other result code
        // does nothing.
        if (requestCode == REQUEST_SKETCH && resultCode == SketchActivity.RESULT_UPLOAD_CODE && data != null) {
            uploadSketch(data);
        }
        // A draft opened from the drafts and uploaded comes back with its key and picture; it is
        // named as the board names a new drawing: the draft's name, else its key.
        if (requestCode == DraftActivity.REQUEST_DRAFT_CODE && resultCode == DraftActivity.RESULT_DRAFT_CODE && data != null) {
            // A missing key reads as 0. For example, a draft with key 1700 and no name is uploaded
            // with the filename "1700".
            long key = data.getLongExtra("key", 0);
            String name = DraftDataBeanManager.newInstance(this).find(key).getDraftName();
            data.putExtra("filename", TextUtils.isEmpty(name) ? "" + key : name);
            uploadSketch(data);
        }
    }

    /**
     * Packs the draft's stroke data (ZipFileTask) and then the picture (ZipTask), and sends both zip
     * paths to Dart as "sketchUpload"; a failure is sent as "sketchUploadError".
     */
    private void uploadSketch(Intent data) {
        // path is the picture file; filename is passed to Dart unchanged, together with the two
        // zip paths.
        final String imagePath = data.getStringExtra("path");
        final String filename = data.getStringExtra("filename");
        // The steps are chained: the picture is zipped only after the stroke-data zip finishes, so
        // a data failure is reported once and the picture zip never starts.
        final ZipFileTask.OnZipListener dataListener = new ZipFileTask.OnZipListener() {
            @Override
            public void onFinished(final String dataZip) {
                new ZipTask(imagePath, new ZipTask.OnZipListener() {
                    @Override
                    public void onFinished(String imageZip) {
                        Map<String, String> args = new HashMap<>();
                        args.put("dataZip", dataZip);
                        args.put("imageZip", imageZip);
                        args.put("filename", filename);
                        mChannel.invokeMethod("sketchUpload", args);
                    }

                    @Override
                    public void onError(Exception e) {
                        // When the picture step fails, only its message goes to Dart; the finished
                        // data zip path is not sent.
                        mChannel.invokeMethod("sketchUploadError", e.getMessage());
                    }
                }).execute();
            }

            @Override
            public void onError(Exception e) {
                mChannel.invokeMethod("sketchUploadError", e.getMessage());
            }
        };
        // The key picks which draft's stroke data ZipFileTask packs; a missing key reads as 0.
        new ZipFileTask(this, data.getLongExtra("key", 0), dataListener).execute();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where the channel call to Dart is
     * made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteEvent(RouteEvent event) {
        // Clears any route stored for onCreate, so it is not sent a second time when an activity
        // is created later.
        MyApplication.ROUTE_EXTRAS = null;
        mChannel.invokeMethod("route", event.getExtInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMsgEvent(NewMsgEvent event) {
        mChannel.invokeMethod("notificationArrived", event.getExtras());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationOpened(NotificationMessage message) {
        // Uses the same Dart method as onCreate does for a notification opened at launch.
        mChannel.invokeMethod("notificationOpened", message.notificationExtras);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqMsgEvent(MqMsgEvent event) {
        Map<String, String> msg = new HashMap<>();
        msg.put("name", event.getName());
        msg.put("content", event.getContent());
        mChannel.invokeMethod("mqMessage", msg);
    }

    /** Opens the cache selection in its JSON form (page type 2: a video course list, 4: one master video). */
    private void openDownloadSelect(MethodCall call) {
        Intent intent = new Intent(this, DownloadSelectActivity.class).putExtra("pageType", (int) call.argument("pageType"));
        // Copies the five string arguments under the same keys; an absent one becomes a null
        // extra.
        for (String key : new String[]{"jsonStr", "title", "cover", "courseId", "vid"}) {
            intent.putExtra(key, (String) call.argument(key));
        }
        startActivity(intent);
    }

    /**
     * Posted on EventBus to send a route string to Dart.
     */
    public static class RouteEvent {
        private String extInfo;

        public String getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(String extInfo) {
            this.extInfo = extInfo;
        }
    }

    /**
     * Posted when a push message arrives; its extras are forwarded as notificationArrived.
     */
    public static class NewMsgEvent {
        private String extras;

        public String getExtras() {
            return extras;
        }

        public void setExtras(String extras) {
            this.extras = extras;
        }
    }

    /**
     * Posted for a queue message; its name and content reach Dart as the map of mqMessage.
     */
    public static class MqMsgEvent {
        private String name;
        private String content;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
