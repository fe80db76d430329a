// Stand-in for the Flutter engine's messenger (plain; the engine is a host program). No Dart runs:
// method calls are handed to the registered handlers in-process.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
