package com.zenvavik.teach.views;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Makes the inline player when the Flutter UI builds a platform view of {@link #VIEW_TYPE}; the
 * creation params are the player's vid, vidTitle, isTryFree, onlyPlayButton, hideTopBar, tryTime
 * and autoPlay.
 */
public class MyPolyvPlayerFactory extends PlatformViewFactory {

    public static final String VIEW_TYPE = "com.zenvavik/native_views";

    private final BinaryMessenger messenger;

    public MyPolyvPlayerFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int viewId, Object args) {
        return new MyPolyvPlayer(context, messenger, viewId, (Map<String, Object>) args);
    }
}
