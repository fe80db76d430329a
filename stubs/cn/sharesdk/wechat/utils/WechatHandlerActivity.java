// Stand-in for ShareSDK's WeChat handler activity (plain; WeChat is an outside app). WeChat starts
// the app's subclass with the WXMediaMessage in extra "message"; extra "show" true makes it a
// request to show the message, else a request to get one. The activity finishes after the callback.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = (WXMediaMessage) getIntent().getSerializableExtra("message");
        if (getIntent().getBooleanExtra("show", false)) onShowMessageFromWXReq(msg);
        else onGetMessageFromWXReq(msg);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
