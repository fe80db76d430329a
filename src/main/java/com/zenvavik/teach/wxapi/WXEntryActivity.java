/*
 * Reacts to requests that the sharing SDK's WeChat handler activity passes in. A plain message
 * relaunches the app through its own launch intent. A shown message carrying an app-extend object
 * does the same and also hands on its extInfo twice: it stores it in the static
 * MyApplication.ROUTE_EXTRAS and posts it as a RouteEvent on the default EventBus.
 */
package com.zenvavik.teach.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.zenvavik.teach.MainActivity;
import com.zenvavik.teach.MyApplication;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Null messages and other media types are ignored without starting anything.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject)msg.mediaObject;
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
            MyApplication.ROUTE_EXTRAS = obj.extInfo;

            MainActivity.RouteEvent routeEvent = new MainActivity.RouteEvent();
            routeEvent.setExtInfo(obj.extInfo);
            EventBus.getDefault().post(routeEvent);
        }
    }
}
