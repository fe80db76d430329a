// Stand-in for the JPush SDK's tag/alias operation result (plain; JPush is a push service).
package cn.jpush.android.api;

import java.io.Serializable;

public class JPushMessage implements Serializable {
    private final int errorCode;

    public JPushMessage(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{errorCode=" + errorCode + "}";
    }
}
