/*
 * Static holder for one shared WeChat API object and one result callback; each setter replaces the
 * stored value, and the getters return null until a value is set.
 */
package com.zenvavik.teach.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class ApiHelper {
    private static IWXAPI wxapi;
    private static MyCallBack myCallBack;
    public static void setApi(IWXAPI api){
        wxapi=api;
    }
    public static void setCallBack(MyCallBack call){
        ApiHelper.myCallBack = call;
    }
    public static IWXAPI getApi(){
        return wxapi;
    }
    public static MyCallBack getCallBack(){
        return ApiHelper.myCallBack;
    }
 
}
