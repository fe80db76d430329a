// Stand-in for Flutter's platform-view registry (plain; the engine is a host program).
package io.flutter.plugin.platform;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private ViewGroup container;

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.put(viewTypeId, factory) == null;
    }

    /** Stand-in only: where created views are shown, as the engine lays them over the Flutter UI. */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /** Stand-in only: what the engine does when Dart builds a platform view of this type. */
    public PlatformView createView(String viewTypeId, int viewId, Object creationParams) {
        PlatformView view = factories.get(viewTypeId).create(container.getContext(), viewId, creationParams);
        container.addView(view.getView());
        return view;
    }
}
