/*
 * Exercises NotificationSettingsActivity through its visible views. Each test builds the screen
 * with setup(), finds buttons by their exact label, clicks them and checks the permission request,
 * started intents, toasts or result that follow. show(true) adds the extra the launcher sets, so
 * the screen runs as the first-launch disclosure, while show(false) opens it without that extra.
 * Renaming a label breaks these tests even if behavior holds.
 */
package in.selveto.sales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {
  /**
   * Matched in full, so this must equal the button text exactly, middle dot included.
   */
  private static final String NOT_NOW = "Not now · continue to Sales";
  private static final String OPEN_SETTINGS = "Open Android notification settings";
  private final android.app.Application app = RuntimeEnvironment.getApplication();

  private static NotificationSettingsActivity show(boolean fromLauncher) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationSettingsActivity.class);
    if (fromLauncher) intent.putExtra("sales.notificationIntroduction", true);
    return Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
  }

  /** The view on the screen whose whole text is the given one, or null. */
  private static TextView find(Activity screen, String text) {
    ArrayList<View> found = new ArrayList<>();
    // findViewsWithText matches case-insensitive substrings, so the loop keeps only a view whose
    // whole text equals the label and returns null when none does.
    screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    for (View view : found) {
      if (text.contentEquals(((TextView) view).getText())) return (TextView) view;
    }
    return null;
  }

  @Test public void enableAsksPermissionAndShowsTheAnswer() {
    NotificationSettingsActivity screen = show(true);
    find(screen, "Enable notifications").performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
    assertEquals(2302, request.requestCode);
    assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
        request.requestedPermissions);
    // While the request is pending, the other two buttons are disabled.
    assertFalse(find(screen, OPEN_SETTINGS).isEnabled());
    assertFalse(find(screen, NOT_NOW).isEnabled());

    // The grant is set on the shadow application as well as in the result array, so any later
    // permission check agrees.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    screen.onRequestPermissionsResult(2302, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertNotNull(find(screen, "Android permission is allowed"));
    assertTrue(find(screen, "Continue to Sales").isEnabled());
    assertNull(find(screen, OPEN_SETTINGS));
  }

  @Test public void settingsButtonOpensAppNotificationSettingsOrShowsThePath() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    // Here the permission is granted but notifications are off in NotificationManager, and the
    // settings button must still be offered.
    shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    NotificationSettingsActivity screen = show(false);
    find(screen, OPEN_SETTINGS).performClick();
    Intent settings = shadowOf(screen).getNextStartedActivity();
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
    assertEquals("in.selveto.sales", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

    // With checkActivities(true), startActivity throws when no activity resolves the intent, as
    // happens here for the settings action. The screen must then fall back to a toast giving the
    // manual path.
    shadowOf(app).checkActivities(true);
    find(screen, OPEN_SETTINGS).performClick();
    assertEquals("Open Android Settings → Apps → Acme Sales → Notifications.",
        ShadowToast.getTextOfLatestToast());
  }

  @Test public void notNowReturnsToLauncherOrStartsIt() {
    NotificationSettingsActivity intro = show(true);
    find(intro, NOT_NOW).performClick();
    // From the disclosure, Not now returns RESULT_OK and starts nothing, leaving the launcher that
    // waits on request 2301 to open the web app.
    assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
    assertTrue(intro.isFinishing());
    assertNull(shadowOf(intro).getNextStartedActivity());

    // Without the extra no launcher is waiting, so the screen starts LauncherActivity itself.
    NotificationSettingsActivity fromShortcut = show(false);
    find(fromShortcut, NOT_NOW).performClick();
    assertEquals(LauncherActivity.class.getName(),
        shadowOf(fromShortcut).getNextStartedActivity().getComponent().getClassName());
    assertTrue(fromShortcut.isFinishing());
  }
}
