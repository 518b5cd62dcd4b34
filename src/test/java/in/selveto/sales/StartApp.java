/*
 * When the launcher starts a screen rather than the web app, the screen is built from that same
 * intent and each row is printed, with buttons in brackets and marked when disabled.
 */
package in.selveto.sales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: does Android's part under Robolectric. It resolves the launcher entry
 * from the manifest, starts it and prints where it went. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test public void start() throws ClassNotFoundException {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(context.getPackageName());
    // resolveActivity returns null when nothing matches, so a manifest with no launcher entry
    // fails here with NullPointerException.
    ActivityInfo entry = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
    launch.setClassName(entry.packageName, entry.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Activity launcher = Robolectric.buildActivity(
        Class.forName(entry.name).asSubclass(Activity.class), launch).setup().get();
    Intent next = shadowOf(launcher).getNextStartedActivity();
    // Only the web app intent carries a data URI, which is how the two outcomes are told apart.
    if (next.getData() != null) {
      System.out.println(entry.name + " opened the web app: " + next.getDataString());
      return;
    }
    System.out.println(entry.name + " opened " + next.getComponent().getClassName() + ":");
    Activity screen = Robolectric.buildActivity(NotificationSettingsActivity.class, next).setup().get();
    // Reaches two levels below the content frame, assuming the layout nests its rows there; a row
    // that isn't a TextView makes the cast in the loop throw.
    ViewGroup content = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(
        android.R.id.content)).getChildAt(0)).getChildAt(0);
    for (int i = 0; i < content.getChildCount(); i++) {
      TextView view = (TextView) content.getChildAt(i);
      System.out.println(view instanceof Button
          ? "  [" + view.getText() + "]" + (view.isEnabled() ? "" : " (disabled)")
          : "  " + view.getText());
    }
  }
}
