// Stand-in for the SensorsData auto-track hooks (plain): the calls the code makes do nothing.
package com.sensorsdata.analytics.android.sdk;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Every hook here is empty; the real SensorsData SDK records these clicks and fragment views as
 * events.
 */
public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
    }

    public static void trackFragmentResume(Object fragment) {
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle bundle) {
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }

    public static void trackExpandableListViewOnChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition) {
    }

    public static void trackMenuItem(Object object, MenuItem menuItem) {
    }
}
