package in.selveto.sales;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DelegationServiceTest {
  @Test public void browserCanBindDelegationService() throws PackageManager.NameNotFoundException {
    android.app.Application app = RuntimeEnvironment.getApplication();
    ComponentName service = new ComponentName(app, DelegationService.class);
    assertTrue(app.getPackageManager().getServiceInfo(service, 0).exported);
    DelegationService created = Robolectric.buildService(DelegationService.class).create().get();
    assertNotNull(created.onBind(new Intent().setComponent(service)));
  }
}
