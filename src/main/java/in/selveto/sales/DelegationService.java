package in.selveto.sales;

/**
 * onCreate only calls the superclass; all behaviour comes from the browser helper's
 * DelegationService.
 */
public class DelegationService extends com.google.androidbrowserhelper.trusted.DelegationService {

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
