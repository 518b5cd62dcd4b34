package in.selveto.sales;

/**
 * Decisions for Android 13 notification onboarding.
 */
abstract class NotificationPolicy {

    enum SetupStep {
        /** Android delivery is already allowed. */
        NONE,
        /** API 33+ and the runtime dialog has not yet been shown. */
        REQUEST_PERMISSION,
        /** A previous answer exists, or the platform handles permission elsewhere. */
        OPEN_SETTINGS
    }

    /**
     * Only a first run where notifications do not yet work gets the intro.
     */
    static boolean shouldShowIntroduction(boolean introductionSeen, boolean notificationReady) {
        return !introductionSeen && !notificationReady;
    }

    /**
     * Working notifications always mean NONE. The dialog is offered only on API 33+ when not
     * granted and never asked before. Example: API 34, not granted, asked once → OPEN_SETTINGS.
     */
    static SetupStep chooseSetupStep(int sdkInt, boolean hasPostNotificationsPermission,
            boolean notificationReady, boolean permissionRequestedFromNative) {
        if (notificationReady) return SetupStep.NONE;
        if (sdkInt < 33 || hasPostNotificationsPermission || permissionRequestedFromNative) {
            return SetupStep.OPEN_SETTINGS;
        }
        return SetupStep.REQUEST_PERMISSION;
    }
}
