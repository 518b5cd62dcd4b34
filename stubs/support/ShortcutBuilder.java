package support;

import android.content.Context;
import android.content.pm.ShortcutInfo;

/**
 * Stand-in for the helper library's shortcut builder: hands on to the platform's
 * ShortcutInfo.Builder.
 */
public final class ShortcutBuilder {
  private ShortcutBuilder() {}

  public static ShortcutInfo.Builder create(Context context, String id) {
    return new ShortcutInfo.Builder(context, id);
  }
}
