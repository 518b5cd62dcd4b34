package in.selveto.sales;

import support.DelegationServiceBase;

/**
 * onCreate only calls the superclass; all behaviour comes from DelegationServiceBase.
 */
public class DelegationService extends DelegationServiceBase {

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
