/*
 * Watches connectivity broadcasts on the application context, recomputes the network code through
 * PolyvNetworkUtils, and calls the listener only when that code differs from the last one stored.
 * The constructor reads the starting code before registering, so the first change reported is
 * relative to the state at construction. destroy unregisters the receiver and must be called once.
 */
package com.zenvavik.teach.polyv.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Follows the network type (-1 none, 1 wifi, 2-5 mobile, as PolyvNetworkUtils gives it), tells its
 * listener when it changes, and keeps whether the user allowed playing over mobile data.
 */
public class PolyvNetworkDetection {
    private final Context context;
    private int networkType;
    /**
     * Starts false and, with no way to clear it, stays true once allowMobile is called.
     */
    private boolean allowMobile;
    private IOnNetworkChangedListener listener;

    /**
     * Runs on the main thread for each connectivity broadcast; a repeated broadcast with an
     * unchanged code is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = PolyvNetworkUtils.getNetWorkType(context);
            if (type != networkType) {
                networkType = type;
                if (listener != null) {
                    listener.onChanged(type);
                }
            }
        }
    };

    public PolyvNetworkDetection(Context context) {
        // Registering on the application context keeps this object from holding on to a caller's
        // activity.
        this.context = context.getApplicationContext();
        networkType = PolyvNetworkUtils.getNetWorkType(context);
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setOnNetworkChangedListener(IOnNetworkChangedListener listener) {
        this.listener = listener;
    }

    public boolean isWifiType() {
        return networkType == 1;
    }

    public boolean isMobileType() {
        return networkType >= 2 && networkType <= 5;
    }

    public boolean isAllowMobile() {
        return allowMobile;
    }

    public void allowMobile() {
        allowMobile = true;
    }

    /**
     * A second call makes unregisterReceiver throw, since the receiver is already unregistered.
     */
    public void destroy() {
        listener = null;
        context.unregisterReceiver(receiver);
    }

    public interface IOnNetworkChangedListener {
        void onChanged(int networkType);
    }
}
