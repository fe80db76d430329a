// Stand-in for the JPush SDK's entry points (plain; JPush is a push service). No server: the alias
// last set is kept in `alias` so that a run can read it; the registration id is the one the
// service last delivered to the app's receiver.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("registrationId", "");
    }
}
