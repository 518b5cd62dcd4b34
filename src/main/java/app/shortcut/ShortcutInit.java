/*
 * Holds an empty static init hook called before the launcher shortcut is built.
 */
package app.shortcut;

public abstract class ShortcutInit {

    public static void init() {}
}
