/*
 * Drives LauncherActivity under Robolectric and reads the intents it starts from its shadow. On a
 * first launch it must start NotificationSettingsActivity for result with request code 2301. Only
 * after that result arrives may it open the web address with ACTION_VIEW and finish. Other cases
 * cover a granted permission, an already-seen disclosure, a recreated launcher and the dynamic
 * shortcut it publishes.
 */
package in.selveto.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import app.shortcut.ShortcutResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
  private final android.app.Application app = RuntimeEnvironment.getApplication();

  private static LauncherActivity launch() {
    return Robolectric.buildActivity(LauncherActivity.class).setup().get();
  }

  /**
   * getNextStartedActivity removes the intent it returns, so callers see only activities started
   * after their last read.
   */
  private static void assertWebAppOpened(LauncherActivity launcher) {
    Intent web = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertEquals("https://sales.example.com/", web.getDataString());
    assertTrue(launcher.isFinishing());
  }

  @Test public void firstLaunchOpensDisclosureThenWebAppOnce() {
    LauncherActivity launcher = launch();
    Intent intro = shadowOf(launcher).getNextStartedActivity();
    assertEquals(NotificationSettingsActivity.class.getName(), intro.getComponent().getClassName());
    assertTrue(intro.getBooleanExtra("sales.notificationIntroduction", false));
    assertEquals(2301, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
    // A cancelled disclosure still opens the web app, so the result code doesn't gate it.
    shadowOf(launcher).receiveResult(intro, Activity.RESULT_CANCELED, null);
    assertWebAppOpened(launcher);
    // A second result must start nothing, so the web app opens at most once.
    shadowOf(launcher).receiveResult(intro, Activity.RESULT_OK, null);
    assertNull(shadowOf(launcher).getNextStartedActivity());
  }

  @Test public void webAppOpensAtOnceWhenNotificationsWorkOrDisclosureSeen() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    assertWebAppOpened(launch());
    shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
    // Between these two launches the permission stays denied, and the only change is one showing
    // of the settings screen, which alone must let the launcher skip the disclosure.
    Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
    assertWebAppOpened(launch());
  }

  @Test public void recreatedLauncherWaitsForDisclosureResult() {
    ActivityController<LauncherActivity> controller =
        Robolectric.buildActivity(LauncherActivity.class).setup();
    shadowOf(controller.get()).getNextStartedActivity();
    // recreate builds a new launcher from saved state; it must not start the disclosure again, yet
    // it must still act on the pending result.
    controller.recreate();
    LauncherActivity restored = controller.get();
    assertNull(shadowOf(restored).getNextStartedActivity());
    restored.onActivityResult(2301, Activity.RESULT_OK, null);
    assertWebAppOpened(restored);
  }

  @Test public void launcherAddsNotificationSettingsShortcut() {
    launch();
    ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
    assertEquals("sales-notifications", shortcut.getId());
    assertEquals("Notifications", shortcut.getShortLabel());
    assertEquals(ShortcutResources.notificationIcon, shortcut.getIcon().getResId());
    assertEquals("drawable", app.getResources().getResourceTypeName(ShortcutResources.notificationIcon));
    assertEquals(NotificationSettingsActivity.class.getName(),
        shortcut.getIntent().getComponent().getClassName());
  }
}
