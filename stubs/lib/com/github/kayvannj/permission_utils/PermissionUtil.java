/*
 * Stand-in for the permission_utils library, which no registry here serves: asks an activity's
 * runtime permissions and hands the answer to a Func2.
 */
package com.github.kayvannj.permission_utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {

    public static PermissionObject with(Activity activity) {
        return new PermissionObject(activity);
    }

    public static class PermissionObject {
        private final Activity activity;

        PermissionObject(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequestObject request(String... permissions) {
            return new PermissionRequestObject(activity, permissions);
        }
    }

    public static class PermissionRequestObject {
        private final Activity activity;
        private final String[] permissions;
        private Func2 onResult;
        private int requestCode;

        PermissionRequestObject(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public PermissionRequestObject onResult(Func2 onResult) {
            this.onResult = onResult;
            return this;
        }

        public PermissionRequestObject ask(int requestCode) {
            this.requestCode = requestCode;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return this;
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == this.requestCode && onResult != null) {
                onResult.call(requestCode, permissions, grantResults);
            }
        }
    }
}
