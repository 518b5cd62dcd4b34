/*
 * Checks under Robolectric that the lookup a browser makes, by the trusted web activity service
 * action within the app's package, resolves to an exported DelegationService. It then checks that
 * binding a created instance returns a binder with the trusted web activity service's interface
 * descriptor.
 */
package in.selveto.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DelegationServiceTest {
  @Test public void browserFindsAndBindsDelegationService() throws RemoteException {
    android.app.Application app = RuntimeEnvironment.getApplication();
    // The browser looks the service up by this action in the app's package.
    Intent bind = new Intent("android.support.customtabs.trusted.TRUSTED_WEB_ACTIVITY_SERVICE")
        .setPackage(app.getPackageName());
    // get(0) throws IndexOutOfBoundsException when the manifest declares no matching service.
    ServiceInfo found = app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo;
    assertEquals(DelegationService.class.getName(), found.name);
    assertTrue(found.exported);
    DelegationService created = Robolectric.buildService(DelegationService.class, bind).create().get();
    assertEquals("android.support.customtabs.trusted.ITrustedWebActivityService",
        created.onBind(bind).getInterfaceDescriptor());
  }
}
