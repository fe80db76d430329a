// Stand-in for the Polyv live-class SDK (plain: a sign-in service that lets the code run).
// The room is a plain screen that names the channel and the viewer.
package com.easefun.polyv.livecloudclass.scenes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.easefun.polyv.livecommon.module.utils.result.PLVLaunchResult;
import com.easefun.polyv.livescenes.config.PolyvLiveChannelType;

public class PLVLCCloudClassActivity extends Activity {

    /**
     * In this stub, viewerId and viewerAvatar are ignored and the room is only a TextView, whereas
     * the SDK's launchLive opens its live-class room for that viewer.
     */
    public static PLVLaunchResult launchLive(Activity activity, String channelName, String channelId, PolyvLiveChannelType channelType,
                                             String viewerId, String viewerName, String viewerAvatar) {
        if (activity == null || TextUtils.isEmpty(channelId)) {
            return PLVLaunchResult.error("无法进入直播间");
        }
        Intent intent = new Intent(activity, PLVLCCloudClassActivity.class);
        intent.putExtra("channelName", channelName);
        intent.putExtra("channelId", channelId);
        intent.putExtra("channelType", channelType.name());
        intent.putExtra("viewerName", viewerName);
        activity.startActivity(intent);
        return PLVLaunchResult.success();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        Intent intent = getIntent();
        text.setText(intent.getStringExtra("channelName") + "\n直播间 " + intent.getStringExtra("channelId")
                + " (" + intent.getStringExtra("channelType") + ")\n" + intent.getStringExtra("viewerName"));
        setContentView(text);
    }
}
