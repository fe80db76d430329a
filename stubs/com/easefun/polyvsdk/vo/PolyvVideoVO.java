// Stand-in for the Polyv VOD SDK (working): a video's info, read from the server stand-in's JSON
// {"duration" (seconds), "df_num" (default bit rate, 1-based),
//  "filesize": [bytes per bit rate], "mp4": [file path per bit rate, relative to the server's base URL]}.
package com.easefun.polyvsdk.vo;

import com.easefun.polyvsdk.PolyvSDKUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolyvVideoVO {
    private final int duration;
    private final int dfNum;
    private final JSONArray fileSizes;
    private final JSONArray files;

    protected PolyvVideoVO(JSONObject json) throws JSONException {
        duration = json.getInt("duration");
        dfNum = json.getInt("df_num");
        fileSizes = json.getJSONArray("filesize");
        files = json.getJSONArray("mp4");
    }

    /** Duration in seconds. */
    public int getDuration() {
        return duration;
    }

    /** The default bit rate (1-based). */
    public int getDfNum() {
        return dfNum;
    }

    /** Size in bytes of the file of a bit rate; 0 for a bit rate the video doesn't have. */
    public long getFileSizeMatchVideoType(int bitRate) {
        return fileSizes.optLong(bitRate - 1, 0);
    }

    /** Full URL of the file of a bit rate, or null for a bit rate the video doesn't have. */
    public String getFileUrl(int bitRate) {
        String path = files.optString(bitRate - 1, null);
        return path == null ? null : PolyvSDKUtil.getServerUrl() + path;
    }
}
