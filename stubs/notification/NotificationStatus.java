package notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for the notification-compat helper: asks the platform NotificationManager whether the
 * app's notifications are enabled in system settings.
 */
public final class NotificationStatus {
  private final NotificationManager manager;

  private NotificationStatus(NotificationManager manager) {
    this.manager = manager;
  }

  public static NotificationStatus from(Context context) {
    return new NotificationStatus(context.getSystemService(NotificationManager.class));
  }

  public boolean areNotificationsEnabled() {
    return manager.areNotificationsEnabled();
  }
}
