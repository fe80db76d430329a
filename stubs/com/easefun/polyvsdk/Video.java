// Stand-in for the Polyv VOD SDK (working): a video's info as the server stand-in gives it; it
// keeps its JSON for the downloader to write beside the file.
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.json.JSONException;
import org.json.JSONObject;

public class Video extends PolyvVideoVO {
    final JSONObject json;

    Video(JSONObject json) throws JSONException {
        super(json);
        this.json = json;
    }
}
