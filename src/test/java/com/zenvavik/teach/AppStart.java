package com.zenvavik.teach;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyvsdk.video.PolyvVideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowStatFs;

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
 * on another channel, {"createView", "id", "params"} for a platform view, {"click": id name,
 * "index": n} for a finger's tap on that view (in the n-th row of its list), or {"wait": ms},
 * after which the top activity and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    private ActivityController<? extends Activity> controller;
    private Activity top;

    @Test
    public void start() throws Exception {
        // The device's external storage is mounted, with room, before the app starts.
        TestSupport.mountStorage();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 22, 1 << 21, 1 << 21);
        // The machine's network is Wi-Fi, not Robolectric's default mobile data.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        top = controller.get();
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
                if (i < calls.length() - 1) show();
            } else if (c.has("createView")) {
                main.getFlutterEngine().getPlatformViewsController().getRegistry()
                        .createView(c.getString("createView"), c.getInt("id"), toJava(c.opt("params")));
                System.out.println("> created " + c.getString("createView") + " " + c.getInt("id"));
            } else if (c.has("click")) {
                tap(c.getString("click"), c.has("index") ? c.getInt("index") : -1);
            } else {
                String reply = dart.invokeFromDart(c.optString("channel", MainActivity.CHANNEL), c.getString("method"), toJava(c.opt("arguments")));
                System.out.println("> " + c.getString("method") + " -> " + reply);
            }
            TestSupport.idle();
            follow();
            rotate();
        }
        show();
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
            controller = Robolectric.buildActivity(cls, next).setup();
            top = controller.get();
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
            controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
            top = controller.get();
            TestSupport.idle();
        }
    }

    /** Prints the top activity and the texts on its screen, a video view's vid and position among them. */
    private void show() {
        List<String> texts = new ArrayList<>();
        for (View view : shown(top.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
            if (view instanceof PolyvVideoView && ((PolyvVideoView) view).getCurrentVid() != null) {
                PolyvVideoView video = (PolyvVideoView) view;
                texts.add("video " + video.getCurrentVid() + (video.isPlaying() ? " playing at " : " at ") + video.getCurrentPosition() / 1000 + " s");
            }
        }
        System.out.println("top activity: " + top.getClass().getName());
        System.out.println("texts: " + texts);
    }

    /**
     * Taps, as a finger would, the middle of the first view with that id on the top activity's
     * screen, or with an index (>= 0) the one in that row of the list holding it.
     */
    private void tap(String name, int index) {
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        List<View> views = new ArrayList<>();
        for (View view : shown(top.getWindow().getDecorView(), new ArrayList<>())) {
            if (view.getId() == id && view.getGlobalVisibleRect(new Rect()) && (index < 0 || inList(view))) views.add(view);
        }
        View view = views.get(Math.max(index, 0));
        TestSupport.tap(top, view);
        System.out.println("> click " + name + (index < 0 ? "" : " " + index) + (view instanceof TextView ? " " + ((TextView) view).getText() : ""));
    }

    private static boolean inList(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof RecyclerView || parent instanceof AdapterView) return true;
        }
        return false;
    }

    /** The views of the tree that are shown, in drawing order of their parents. */
    private static List<View> shown(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) return views;
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), views);
        }
        return views;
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
