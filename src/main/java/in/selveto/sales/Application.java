package in.selveto.sales;

/**
 * onCreate only calls the superclass, so startup adds no work here.
 */
public class Application extends android.app.Application {

  @Override
  public void onCreate() {
    super.onCreate();
    // No additional SDKs are initialised here.
  }
}
