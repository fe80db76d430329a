// Stand-in for Flutter's host activity (plain; the engine is a host program). It makes an engine,
// shows an empty surface on which platform views are laid, and lets the subclass configure the
// engine, as the real activity does when it attaches.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        FrameLayout surface = new FrameLayout(this);
        setContentView(surface);
        flutterEngine.getPlatformViewsController().getRegistry().setContainer(surface);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
