package support;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Stand-in for the helper library's record of the notification-permission request: the last
 * POST_NOTIFICATIONS answer, kept in SharedPreferences of its own.
 */
public final class PermissionHelper {
  private static final String PREFS = "support_permission_helper";
  private static final String KEY_NOTIFICATION_GRANTED = "notification_permission_granted";

  private PermissionHelper() {}

  private static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public static boolean wasPermissionRequested(Context context) {
    return getPrefs(context).contains(KEY_NOTIFICATION_GRANTED);
  }

  public static void recordPermissionResult(Context context) {
    boolean granted = context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
        == PackageManager.PERMISSION_GRANTED;
    getPrefs(context).edit().putBoolean(KEY_NOTIFICATION_GRANTED, granted).apply();
  }
}
