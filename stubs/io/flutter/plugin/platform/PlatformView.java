// Stand-in for Flutter's PlatformView (plain; the engine is a host program).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
