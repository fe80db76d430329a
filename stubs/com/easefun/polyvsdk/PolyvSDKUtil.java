// Stand-in for the Polyv VOD SDK (working): video info comes over HTTP from the Polyv server
// stand-in, a plain static server whose base URL is a setting (system property "polyv.server",
// default http://127.0.0.1:8765/, the README's `python3 -m http.server`). The info of a vid is the
// JSON file videos/<vid>.json under that base URL.
package com.easefun.polyvsdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PolyvSDKUtil {
    /** The server's base URL, read from the setting each time it is used. */
    public static String getServerUrl() {
        return System.getProperty("polyv.server", "http://127.0.0.1:8765/");
    }

    /**
     * Loads the info of a video. Throws FileNotFoundException for a vid the server doesn't know and
     * IOException when the server can't be reached.
     */
    public static Video loadVideoJSON2Video(String vid) throws Exception {
        HttpURLConnection connection = open(getServerUrl() + "videos/" + vid + ".json");
        try (InputStream in = connection.getInputStream()) {
            return read(in);
        } finally {
            connection.disconnect();
        }
    }

    /** Reads a video's info JSON. */
    static Video read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new Video(new JSONObject(out.toString("UTF-8")));
    }

    /** Opens a GET; a 404 becomes FileNotFoundException. */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            connection.disconnect();
            throw new FileNotFoundException(url);
        }
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return connection;
    }
}
