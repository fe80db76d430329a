package com.zenvavik.teach;

import androidx.annotation.NonNull;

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

    public static final String CHANNEL = "com.zenvavik/native";

    private MethodChannel mChannel;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        mChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        mChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            default:
                result.notImplemented();
        }
    }

    public static class RouteEvent {
        private String extInfo;

        public String getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(String extInfo) {
            this.extInfo = extInfo;
        }
    }

    public static class NewMsgEvent {
        private String extras;

        public String getExtras() {
            return extras;
        }

        public void setExtras(String extras) {
            this.extras = extras;
        }
    }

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
