// Stand-in for XXPermissions (working, on Android's own permission state). Granted permissions
// are reported at once. All-files access (MANAGE_EXTERNAL_STORAGE) is, from Android 11, the
// system's app-op: when it is missing, its settings page is opened with startActivityForResult
// (request code 1025) and the activity checks isGranted on return. Before Android 11 it means the
// storage permissions, which are asked for with the system dialog and reported to the callback.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    public static final int REQUEST_CODE = 1025;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (isGranted(activity, permissions.toArray(new String[0]))) {
            callback.onGranted(permissions, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)) {
            // The callback is never called on this path, whereas XXPermissions itself reports the
            // result of the settings page to the callback.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), REQUEST_CODE);
        } else {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = systemPermissions(permissions);
            fragment.callback = callback;
            activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        }
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName());
                if (mode != AppOpsManager.MODE_ALLOWED && (mode != AppOpsManager.MODE_DEFAULT
                        || context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)) {
                    return false;
                }
            } else {
                for (String p : systemPermissions(Arrays.asList(permission))) {
                    if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Before Android 11, all-files access is the two storage permissions. */
    private static String[] systemPermissions(List<String> permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                result.add(permission);
            }
        }
        return result.toArray(new String[0]);
    }

    /** Asks the system and hands its answer to the callback. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        OnPermissionCallback callback;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < names.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                    never |= !shouldShowRequestPermissionRationale(names[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.onGranted(granted, true);
            } else {
                // A partial grant gives only onDenied here, whereas XXPermissions also calls
                // onGranted with the granted permissions and all set to false.
                callback.onDenied(denied, never);
            }
        }
    }
}
