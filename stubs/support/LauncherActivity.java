package support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the Trusted Web Activity helper library's launcher. The browser that would host
 * the web app is not here, so launchTwa() opens the start address from the launcher's manifest
 * meta-data with ACTION_VIEW and finishes.
 */
public abstract class LauncherActivity extends Activity {
  private static final String METADATA_DEFAULT_URL = "android.support.customtabs.trusted.DEFAULT_URL";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (shouldLaunchImmediately()) launchTwa();
  }

  protected boolean shouldLaunchImmediately() {
    return true;
  }

  protected void launchTwa() {
    try {
      String url = getPackageManager()
          .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA)
          .metaData.getString(METADATA_DEFAULT_URL);
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
    finish();
  }
}
