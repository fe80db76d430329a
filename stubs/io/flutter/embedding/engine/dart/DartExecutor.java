// Stand-in for the Flutter engine's Dart executor (plain; the engine is a host program). No Dart
// runs: invokeFromDart plays the Flutter UI's part, and what the native side sends to Dart is kept
// in sentToDart so that a run can read it.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<String> sentToDart = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        sentToDart.add(channel + ": " + call);
    }

    /** Calls a native handler as Dart would, and returns the reply as text. */
    public String invokeFromDart(String channel, String method, Object arguments) {
        StringBuilder reply = new StringBuilder();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) return "no handler on " + channel;
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.append("success: ").append(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.append("error: ").append(errorCode).append(' ').append(errorMessage);
            }

            @Override
            public void notImplemented() {
                reply.append("notImplemented");
            }
        });
        return reply.toString();
    }
}
