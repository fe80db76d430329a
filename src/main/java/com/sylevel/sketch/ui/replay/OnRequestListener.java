/*
 * Typed callbacks for a request: success data, an error message, and completion.
 */
package com.sylevel.sketch.ui.replay;

public interface OnRequestListener<T> {

    void onSuccess(T data);

    void onFailure(String errorMsg);

    void onFinish();
}
