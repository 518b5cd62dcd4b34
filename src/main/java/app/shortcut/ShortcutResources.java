package app.shortcut;

import in.selveto.sales.R;

/**
 * Holds the icon id LauncherActivity passes to Icon.createWithResource.
 */
public abstract class ShortcutResources {

    // Drawable resource used as the shortcut icon.
    public static int notificationIcon = R.drawable.ic_notification;
}
