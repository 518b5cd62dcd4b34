package app.shortcut;

/**
 * Holds the icon id LauncherActivity passes to Icon.createWithResource.
 */
public abstract class ShortcutResources {

    // Drawable resource used as the shortcut icon.
    public static int notificationIcon = 2131165278;
}
