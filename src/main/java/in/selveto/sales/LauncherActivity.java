/*
 * Starts the app's web content, first showing the notification setup screen when the app still
 * needs its introduction. onCreate registers a dynamic shortcut to NotificationSettingsActivity.
 * It then either starts that screen for a result with request code 2301, or calls
 * continueAfterIntro directly. onActivityResult for 2301 clears the waiting flag and continues.
 * Since navigationStarted is never reset, launchTwa runs at most once per activity instance. The
 * waiting flag is saved across recreation, so a restored instance does not start the setup screen
 * a second time.
 */
package in.selveto.sales;

import app.shortcut.ShortcutInit;
import app.shortcut.ShortcutResources;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import java.util.Collections;

/**
 * Trusted Web Activity launcher that shows the notification setup screen before launching when
 * needed.
 */
public class LauncherActivity extends support.LauncherActivity {
  /**
   * True from starting the setup screen until its 2301 result arrives; written to and read from
   * the saved state under "sales.waitingForNotificationSetup".
   */
  private boolean waitingForNotificationSetup;
  /**
   * Set just before launchTwa and never cleared, so any later call to continueAfterIntro returns
   * early.
   */
  private boolean navigationStarted;

  /**
   * Publishes one dynamic shortcut with the fixed id "sales-notifications" that opens the settings
   * screen without the introduction extra; the API check and the catch both make failure a silent
   * no-op.
   */
  private void addShortcut() {
    // Dynamic shortcuts are supported from Android 7.1 (API 25).
    if (android.os.Build.VERSION.SDK_INT >= 25) {
      try {
        ShortcutManager shortcutManager =
            getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
          ShortcutInit.init();
          ShortcutInfo shortcut =
              new ShortcutInfo.Builder(this, "sales-notifications")
                  .setShortLabel("Notifications")
                  .setLongLabel("Sales notification settings")
                  .setIcon(
                      Icon.createWithResource(this, ShortcutResources.notificationIcon))
                  .setIntent(
                      new Intent(this, NotificationSettingsActivity.class).setAction(Intent.ACTION_VIEW))
                  .build();
          shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
        }
      } catch (IllegalArgumentException | IllegalStateException | SecurityException ignored) {
        // Non-crashing integration: launcher shortcuts are optional.
      }
    }
  }

  @Override protected boolean shouldLaunchImmediately() {
    // Keep the first-run notification disclosure visible.
    return false;
  }

  private void continueAfterIntro() {
    // Skips a second launch, and skips launching into an activity that is closing or already
    // destroyed.
    if (navigationStarted || isFinishing() || isDestroyed()) return;
    navigationStarted = true;
    launchTwa();
  }

  @Override protected void onActivityResult(int requestCode,
      int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Other request codes are left to the superclass, which has already seen them.
    if (requestCode != 2301) return;
    waitingForNotificationSetup = false;
    continueAfterIntro();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (isFinishing()) return;
    if (android.os.Build.VERSION.SDK_INT > 26) {
      // Let the system choose the orientation on Android 8.1 and later.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    addShortcut();
    // Only a saved state that recorded an outstanding setup screen gives true; a fresh start gives
    // false.
    waitingForNotificationSetup =
        savedInstanceState != null
            && savedInstanceState.getBoolean(
                "sales.waitingForNotificationSetup", false);
    // The recreated instance still receives the 2301 result and continues from onActivityResult,
    // so starting the screen again here would stack a second copy.
    if (waitingForNotificationSetup) return;
    if (NotificationSettingsActivity.needsIntroduction(this)) {
      // Set before starting the screen so a save during setup records that a result is still owed.
      waitingForNotificationSetup = true;
      startActivityForResult(
          new Intent(this, NotificationSettingsActivity.class)
              .putExtra("sales.notificationIntroduction", true),
          2301);
      return;
    }
    continueAfterIntro();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("sales.waitingForNotificationSetup",
        waitingForNotificationSetup);
    super.onSaveInstanceState(outState);
  }
}
