/*
 * Single-method callback that receives an integer result type.
 */
package com.zenvavik.teach.wxapi;

public interface MyCallBack {
    void onResult(int type);
}
