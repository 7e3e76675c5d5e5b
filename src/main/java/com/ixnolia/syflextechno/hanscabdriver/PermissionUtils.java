/*
 * Runs the runtime-permission round trip for one activity: check_permission narrows the asked
 * permissions down to those not yet held and either reports success at once or asks the system,
 * and the activity must pass its own onRequestPermissionsResult on to this class. The latest
 * request's list, rationale text and code are kept in fields, so only the result for the most
 * recent request code is acted on, and the rationale dialog can repeat that same request. Outcomes
 * go back through the activity itself, cast to PermissionResultCallback.
 */
package com.ixnolia.syflextechno.hanscabdriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks the activity's runtime permissions and reports the answer to the activity, which is the
 * PermissionResultCallback.
 */
public class PermissionUtils {

    private Activity current_activity;
    private PermissionResultCallback permissionResultCallback;
    private ArrayList<String> permission_list = new ArrayList<>();
    private String dialog_content = "";
    private int req_code;

    public interface PermissionResultCallback {
        void PermissionGranted(int request_code);

        void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions);

        void PermissionDenied(int request_code);

        void NeverAskAgain(int request_code);
    }

    /**
     * The activity must implement PermissionResultCallback, otherwise this cast throws
     * ClassCastException when the object is built.
     */
    public PermissionUtils(Activity activity) {
        this.current_activity = activity;
        this.permissionResultCallback = (PermissionResultCallback) activity;
    }

    /**
     * Reports PermissionGranted at once when every permission is held, else asks for the missing
     * ones.
     */
    public void check_permission(ArrayList<String> permissions, String dialog_content, int request_code) {
        // Stored so onRequestPermissionsResult can match the code and the OK button can run this
        // same request again; a second call replaces the first call's values.
        this.permission_list = permissions;
        this.dialog_content = dialog_content;
        this.req_code = request_code;

        ArrayList<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            // Permissions already held are left out, so for CAMERA and LOCATION with CAMERA
            // already granted, only LOCATION is requested.
            if (ContextCompat.checkSelfPermission(current_activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            permissionResultCallback.PermissionGranted(request_code);
        } else {
            ActivityCompat.requestPermissions(current_activity, needed.toArray(new String[0]), request_code);
        }
    }

    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Results for other codes belong to other requests of the activity and are ignored here.
        if (requestCode != req_code) {
            return;
        }
        final ArrayList<String> granted = new ArrayList<>();
        boolean refusedForGood = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(current_activity, permissions[i])) {
                refusedForGood = true;
            }
        }
        // This holds only when every entry in this result was granted.
        if (granted.size() == permissions.length) {
            permissionResultCallback.PermissionGranted(requestCode);
        } else if (refusedForGood) {
            permissionResultCallback.NeverAskAgain(requestCode);
        } else {
            // Tell the driver why, then ask again or give up.
            new AlertDialog.Builder(current_activity)
                    .setMessage(dialog_content)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            check_permission(permission_list, dialog_content, req_code);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // granted holds only the permissions allowed in this round, so Cancel
                            // reports partial success when at least one of them was granted.
                            if (granted.isEmpty()) {
                                permissionResultCallback.PermissionDenied(requestCode);
                            } else {
                                permissionResultCallback.PartialPermissionGranted(requestCode, granted);
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }
}
