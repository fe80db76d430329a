package com.sylevel.sketch.ui.replay;

import java.io.IOException;

import okhttp3.ResponseBody;

public interface IDownloadSketchView {
    /**
     * May throw IOException while handling the body; the presenter catches it and calls onFailure.
     */
    void getSketchZip(ResponseBody responseBody) throws  IOException;

    void onFailure();
}
