/*
 * Forwards permission requests and permission checks straight to the Activity and Context calls,
 * adding no version test of its own.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public final class PermissionCompat {
    private PermissionCompat() {}

    /** The answer arrives in the activity's onRequestPermissionsResult under requestCode. */
    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
    public static int checkSelfPermission(final Context context, final String permission) {
        // Checks only this app's own grant for the single permission named.
        return context.checkSelfPermission(permission);
    }
}
