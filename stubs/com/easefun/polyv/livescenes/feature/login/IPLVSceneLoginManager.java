// Stand-in for the Polyv live-class SDK (plain: a sign-in service that lets the code run).
package com.easefun.polyv.livescenes.feature.login;

public interface IPLVSceneLoginManager {
    void loginLive(String appId, String appSecret, String userId, String channelId, OnLoginListener<PolyvLiveLoginResult> listener);

    interface OnLoginListener<T> {
        void onLoginSuccess(T result);

        void onLoginFailed(String message, Throwable throwable);
    }
}
