// Stand-in for Flutter's StandardMessageCodec (plain; the engine is a host program). Creation
// params reach the factory as the Java objects that were given.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
