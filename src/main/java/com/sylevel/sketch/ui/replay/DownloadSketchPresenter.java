/*
 * Connects the download model to an IDownloadSketchView: getSketchZip starts the download, and the
 * listener hands the body to the view on success or calls the view's onFailure on a download
 * error. The failure message is not passed to the view, and the finish callback does nothing.
 */
package com.sylevel.sketch.ui.replay;

import java.io.IOException;

import okhttp3.ResponseBody;

public class DownloadSketchPresenter {

    private final IDownloadSketchView mView;
    private final DownloadSketchModel mDownloadSketchModel;

    public DownloadSketchPresenter(IDownloadSketchView view) {
        mView = view;
        // Each presenter creates and keeps its own model instance.
        this.mDownloadSketchModel = new DownloadSketchModel();
    }

    public void getSketchZip(String url){
        this.mDownloadSketchModel.getSketchZip(new OnRequestListener<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    // An IOException from the view counts as a failed download.
                    mView.getSketchZip(responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    mView.onFailure();
                }
            }
            @Override
            public void onFailure(String msg) {
                mView.onFailure();
            }
            @Override
            public void onFinish() {

            }
        }, url);

    }

}
