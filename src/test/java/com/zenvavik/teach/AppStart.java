package com.zenvavik.teach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * The README's start command, not a test of the suite: starts the app from SplashActivity as the
 * manifest declares it, plays the Flutter UI's part with the calls in the JSON file named by
 * -Dcalls, and prints the top activity, its texts and what was sent to Dart; writes -Dpng.
 * Each entry: {"method", "arguments"} on MainActivity's channel, {"channel", "method", "arguments"}
 * on another channel, {"createView", "id", "params"} for a platform view, or {"wait": ms}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private Activity top;

    @Test
    public void start() throws Exception {
        // The machine's network is Wi-Fi, not Robolectric's default mobile data.
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        top = Robolectric.buildActivity(SplashActivity.class).setup().get();
        follow();
        MainActivity main = (MainActivity) top;
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();
        String file = System.getProperty("calls", "");
        JSONArray calls = file.isEmpty() ? new JSONArray() : new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (int i = 0; i < calls.length(); i++) {
            JSONObject c = calls.getJSONObject(i);
            if (c.has("wait")) {
                long end = System.currentTimeMillis() + c.getLong("wait");
                while (System.currentTimeMillis() < end) {
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    Thread.sleep(50);
                }
            } else if (c.has("createView")) {
                main.getFlutterEngine().getPlatformViewsController().getRegistry()
                        .createView(c.getString("createView"), c.getInt("id"), toJava(c.opt("params")));
                System.out.println("> created " + c.getString("createView") + " " + c.getInt("id"));
            } else {
                String reply = dart.invokeFromDart(c.optString("channel", MainActivity.CHANNEL), c.getString("method"), toJava(c.opt("arguments")));
                System.out.println("> " + c.getString("method") + " -> " + reply);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            follow();
            rotate();
        }
        System.out.println("top activity: " + top.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(top.getWindow().getDecorView(), texts);
        System.out.println("texts: " + texts);
        System.out.println("sent to Dart: " + dart.sentToDart);
        View decor = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    /** Starts, as the system would, each activity that the top one asked for. */
    private void follow() throws ClassNotFoundException {
        Intent next;
        while ((next = Shadows.shadowOf(top).getNextStartedActivity()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            top = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("started " + cls.getName());
        }
    }

    /** Turns the screen, as the system would, to the orientation that the top activity asked for. */
    private void rotate() {
        Configuration now = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        int asked = top.getRequestedOrientation();
        boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if ((land || asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) && land != (now.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            RuntimeEnvironment.setQualifiers("+w" + now.screenHeightDp + "dp-h" + now.screenWidthDp + "dp-" + (land ? "land" : "port"));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
