// Stand-in for Flutter's MessageCodec (plain; the engine is a host program). Nothing is encoded.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
