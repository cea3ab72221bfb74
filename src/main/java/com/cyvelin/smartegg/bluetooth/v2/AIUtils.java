package com.cyvelin.smartegg.bluetooth.v2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Helpers of the BLE stack: what the OS version and the app's permissions allow, and a
 * readable form for events.
 */
public class AIUtils {

    public static class DeviceUtils {

        public static boolean isLollipop() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }

        public static boolean isMarshmallow() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }

        /**
         * Whether the OS location service is on; before Marshmallow scanning does not need it.
         */
        public static boolean isLocationEnabledForScanning_byOsServices(Context context) {
            if (!isMarshmallow()) {
                return true;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }

        /**
         * Whether coarse or fine location is granted at run time; before Marshmallow it always is.
         */
        public static boolean isLocationEnabledForScanning_byRuntimePermissions(Context context) {
            if (!isMarshmallow()) {
                return true;
            }
            return isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
        }

        /**
         * Whether the manifest asks for coarse or fine location.
         */
        public static boolean isLocationEnabledForScanning_byManifestPermissions(Context context) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions != null) {
                    for (String permission : info.requestedPermissions) {
                        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            return true;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * All three conditions a BLE scan needs from Marshmallow on.
         */
        public static boolean isLocationEnabledForScanning(Context context) {
            return isLocationEnabledForScanning_byManifestPermissions(context)
                    && isLocationEnabledForScanning_byRuntimePermissions(context)
                    && isLocationEnabledForScanning_byOsServices(context);
        }

        public static boolean isReadPhoneStatePermissionGranted(Context context) {
            if (!isMarshmallow()) {
                return true;
            }
            return isGranted(context, Manifest.permission.READ_PHONE_STATE);
        }

        private static boolean isGranted(Context context, String permission) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static class StringUtils {

        /**
         * "Name{key=value, key=value}" from the class's simple name and alternating keys and values.
         */
        public static String toString(Class<?> type, Object... keysAndValues) {
            StringBuilder sb = new StringBuilder(type.getSimpleName()).append('{');
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
            }
            return sb.append('}').toString();
        }
    }
}
