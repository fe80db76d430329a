// Stand-in for the Polyv VOD SDK (working): told on the main thread when a download really starts
// (not while it waits in the queue).
package com.easefun.polyvsdk.download.listener;

public interface IPolyvDownloaderStartListener2 {
    void onStart();
}
