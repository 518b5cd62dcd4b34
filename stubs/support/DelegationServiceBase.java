package support;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the Trusted Web Activity helper library's notification delegation service. The
 * browser that would delegate notifications through it is not here: onBind hands a plain binder
 * to whoever binds the service.
 */
public abstract class DelegationServiceBase extends Service {
  private final IBinder binder = new Binder();

  @Override public IBinder onBind(Intent intent) {
    return binder;
  }
}
