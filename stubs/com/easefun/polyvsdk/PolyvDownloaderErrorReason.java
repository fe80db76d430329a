// Stand-in for the Polyv VOD SDK (working): why a download failed.
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {
    public enum ErrorType {
        /** The server doesn't know the vid. */
        VIDEO_NOT_FOUND,
        /** The video has no file for the bit rate. */
        BITRATE_NOT_FOUND,
        /** The server can't be reached or the transfer broke off. */
        NETWORK_ERROR,
        /** The file can't be written to the download folder. */
        WRITE_FILE_ERROR
    }

    private final ErrorType type;

    PolyvDownloaderErrorReason(ErrorType type) {
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
