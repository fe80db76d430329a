/*
 * Starts an asynchronous zip download through the shared DownloadClient and passes its success,
 * failure and finish callbacks on to an OnRequestListener, casting the untyped success payload to
 * ResponseBody.
 */
package com.sylevel.sketch.ui.replay;

import com.sylevel.sketch.model.download.DownloadCallBack;
import com.sylevel.sketch.model.download.DownloadClient;

import okhttp3.ResponseBody;

public class DownloadSketchModel {


    public void getSketchZip(final OnRequestListener<ResponseBody> requestListener, String url){
        DownloadClient.getInstance().downloadZip(url).enqueue(new DownloadCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Object data) {
                // The callback hands back an Object, so this cast relies on downloadZip producing
                // a ResponseBody; on failure the numeric error code is not passed on.
                ResponseBody responseBody = (ResponseBody) data;
                requestListener.onSuccess(responseBody);
            }

            @Override
            public void onFailure(String message, int error) {
                requestListener.onFailure(message);
            }

            @Override
            public void onFinish() {
                requestListener.onFinish();
            }
        });

    }



}
