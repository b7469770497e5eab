/*
 * Checks and requests location and storage runtime permissions for the activity it wraps. Both
 * request methods go through ActivityCompat. Their results therefore arrive in that activity's
 * onRequestPermissionsResult with the request code that was passed in, which is REQUEST_LOCATION
 * for the location-only request.
 */
package cn.bralera.kehu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /** MainActivity.onRequestPermissionsResult 处理的定位请求码 */
    public static final int REQUEST_LOCATION = 201;

    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Extends LOCATION with external storage read and write.
     */
    private static final String[] LOCATION_SD = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Activity mActivity;

    public PermissionUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * 申请定位和存储权限中尚未获得的部分
     */
    public void requestLocationSDPermissions(int requestCode) {
        // Collects only the permissions not yet granted. When all four are already granted, no
        // request is made and no result callback follows.
        List<String> missing = new ArrayList<>();
        for (String permission : LOCATION_SD) {
            if (!granted(permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 是否已获得定位权限
     */
    public boolean hasLocationPermissions() {
        // Needs both fine and coarse location; either one alone gives false.
        return granted(LOCATION[0]) && granted(LOCATION[1]);
    }

    public void requestLocationPermissions() {
        // Asks for both location permissions every time, even ones already granted.
        ActivityCompat.requestPermissions(mActivity, LOCATION, REQUEST_LOCATION);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
