/*
 * Shows a screen built in code that guides the user to allow Android notifications, then returns
 * to the caller or opens the launcher. Each showScreen call rebuilds the whole view from current
 * state: whether notifications are ready, which NotificationPolicy step applies, and whether a
 * runtime permission request is in flight. A private SharedPreferences file holds two flags. One
 * marks that the introduction was shown, which needsIntroduction reads for LauncherActivity. The
 * other marks that the runtime dialog was requested, which sends later visits to Android Settings
 * instead. permissionRequestInFlight disables both buttons between requestPermissions and its
 * result, and survives recreation through the saved state.
 */
package in.selveto.sales;

import support.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import in.selveto.sales.NotificationPolicy.SetupStep;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationSettingsActivity extends Activity {
    /**
     * Separate from the 2301 code LauncherActivity uses to start this screen.
     */
    private static final int REQUEST_POST_NOTIFICATIONS = 2302;
    private static final String PREFS = "sales_notification_setup";
    /**
     * Written true in every onCreate, after which needsIntroduction returns false.
     */
    private static final String KEY_INTRODUCTION_SEEN = "introduction_seen_v1";
    /**
     * Stored before the runtime dialog opens; together with PermissionHelper's own record it
     * steers chooseSetupStep to OPEN_SETTINGS on later visits.
     */
    private static final String KEY_PERMISSION_REQUESTED = "runtime_permission_requested";
    private static final String STATE_PERMISSION_REQUEST_IN_FLIGHT = "sales.permissionRequestInFlight";
    private static final int TEXT_COLOR = Color.rgb(20, 46, 65);
    private static final int ACCENT_COLOR = Color.rgb(0, 112, 127);
    private static final int BACKGROUND_COLOR = Color.rgb(246, 249, 250);
    /**
     * True between requestPermissions and onRequestPermissionsResult; both buttons are built
     * disabled while it holds.
     */
    private boolean permissionRequestInFlight;

    /**
     * Example: on API 33 with no grant and neither request record set, the result is
     * REQUEST_PERMISSION. Below API 33 the permission counts as granted, so a phone whose
     * notifications are off gets OPEN_SETTINGS.
     */
    private SetupStep currentSetupStep() {
        SharedPreferences prefs = getPrefs(this);
        boolean permissionRequestedFromNativeFlow =
                prefs.getBoolean(KEY_PERMISSION_REQUESTED, false)
                        || PermissionHelper.wasPermissionRequested(this);
        return NotificationPolicy.chooseSetupStep(
                Build.VERSION.SDK_INT,
                hasPostNotificationsPermission(this),
                isNotificationReady(this),
                permissionRequestedFromNativeFlow);
    }

    /**
     * A primary button has white text on the accent tint and a secondary one has dark text on a
     * light tint; both are full width, at least 56dp tall, with 16dp below.
     */
    private Button addButton(LinearLayout parent, String label, boolean primary) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextSize(16f);
        button.setAllCaps(false);
        button.setMinHeight(dpToPx(56));
        button.setTextColor(primary ? Color.WHITE : TEXT_COLOR);
        button.setBackgroundTintList(ColorStateList.valueOf(primary
                ? ACCENT_COLOR : Color.rgb(226, 237, 240)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dpToPx(16);
        parent.addView(button, params);
        return button;
    }

    /**
     * With the introduction extra, LauncherActivity is waiting in onActivityResult and continues
     * on any result code, so only the result is set. Opened another way, such as from the
     * shortcut, it starts LauncherActivity in a new task first.
     */
    private void completeSetup() {
        if (!getIntent().getBooleanExtra(
                "sales.notificationIntroduction", false)) {
            startActivity(new Intent(this, LauncherActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        setResult(RESULT_OK);
        finish();
    }

    private int dpToPx(int dp) {
        // Example: at density 2.75, 56dp becomes 154px and 16dp becomes 44px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Below API 33 this reduces to the app-level enabled switch; from 33 it also needs the runtime
     * grant.
     */
    private static boolean isNotificationReady(Context context) {
        return hasPostNotificationsPermission(context)
                && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Targets the app's notification page on API 26+ and the app details page before that. Any
     * failure falls back to app details, and if that also fails a toast gives the path instead.
     */
    private void openNotificationSettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException ignored) {
            // Second attempt reuses the app details page, the same target used before API 26.
            try {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
            } catch (ActivityNotFoundException | SecurityException ignoredAgain) {
                Toast.makeText(this,
                        "Open Android Settings → Apps → Acme Sales → Notifications.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        // One private file shared by the static checks and the instance methods, so the launcher
        // and this screen read the same flags.
        return context.getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    /**
     * Called from onCreate, onResume, before the permission dialog and after its result, so the
     * view always reflects the latest grant, step and in-flight state.
     */
    private void showScreen() {
        boolean ready = isNotificationReady(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(BACKGROUND_COLOR);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(24), dpToPx(32), dpToPx(24), dpToPx(24));
        scrollView.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        addText(content, "ACME SALES", 14, true, ACCENT_COLOR, 12);
        addText(content, "Stay up to date", 30, true, TEXT_COLOR, 16);
        addText(content, "Get pending-task, shipment, berthing and container updates on this phone.",
                18, false, TEXT_COLOR, 24);
        addText(content,
                ready ? "Android permission is allowed"
                        : "Android notifications are not allowed",
                20, true, ready ? ACCENT_COLOR : TEXT_COLOR, 12);
        addText(content,
                "There are two separate steps: allow Android notifications here, then enable Sales app notifications in Reminders after signing in. Android permission alone does not register this phone for alerts.",
                16, false, TEXT_COLOR, 24);

        SetupStep currentStep = currentSetupStep();
        // When notifications are already ready, only the continue button is shown.
        if (currentStep != SetupStep.NONE) {
            Button primary = addButton(content,
                    currentStep == SetupStep.REQUEST_PERMISSION
                            ? "Enable notifications" : "Open Android notification settings",
                    true);
            // Blocks a second tap while the dialog from an earlier tap is still outstanding.
            primary.setEnabled(!permissionRequestInFlight);
            primary.setOnClickListener(v -> {
                if (permissionRequestInFlight) return;
                // The step is read again at click time instead of using currentStep. If it has
                // become NONE, the screen is rebuilt without this button.
                if (currentSetupStep() == SetupStep.REQUEST_PERMISSION) {
                    requestNotificationPermission();
                } else if (currentSetupStep() == SetupStep.OPEN_SETTINGS) {
                    openNotificationSettings();
                } else {
                    showScreen();
                }
            });
            if (currentStep == SetupStep.OPEN_SETTINGS) {
                addText(content,
                        "You can change your previous choice in Android Settings. Sales will not keep asking. A managed phone may require your device administrator.",
                        15, false, TEXT_COLOR, 16);
            }
        }

        Button done = addButton(content,
                ready ? "Continue to Sales" : "Not now · continue to Sales", false);
        done.setEnabled(!permissionRequestInFlight);
        done.setOnClickListener(v -> completeSetup());
        addText(content,
                "Change this later: touch and hold the Sales app icon, then choose Notifications. You can also use Android Settings → Apps → Acme Sales → Notifications.",
                15, false, TEXT_COLOR, 24);
        addText(content, "Sales " + getAppVersion() + " · Android permission setup",
                13, false, TEXT_COLOR, 0);

        setContentView(scrollView);
        // Light bar flags give dark system icons over the light background; the navigation bar
        // flag needs API 26.
        int systemBars = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (Build.VERSION.SDK_INT >= 26) {
            systemBars |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(systemBars);
        // On API 30+ each side gets its base padding plus the bar and cutout inset; for example a
        // 24px top inset makes the top padding dpToPx(32)+24.
        if (Build.VERSION.SDK_INT >= 30) {
            scrollView.setOnApplyWindowInsetsListener((view, insets) -> {
                Insets systemInsets = insets.getInsets(
                        WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                content.setPadding(
                        dpToPx(24) + systemInsets.left,
                        dpToPx(32) + systemInsets.top,
                        dpToPx(24) + systemInsets.right,
                        dpToPx(24) + systemInsets.bottom);
                return insets;
            });
            // Asks for insets again so the listener runs for this newly built view.
            scrollView.requestApplyInsets();
        } else {
            scrollView.setFitsSystemWindows(true);
        }
    }

    /**
     * Order matters: mark in flight, persist the request flag so later visits go to settings even
     * if no result arrives, rebuild to disable the buttons, and only then open the dialog. Below
     * API 33, or while a request is pending, it does nothing.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < 33 || permissionRequestInFlight) return;
        permissionRequestInFlight = true;
        getPrefs(this).edit().putBoolean(KEY_PERMISSION_REQUESTED, true).apply();
        showScreen();
        requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS },
                REQUEST_POST_NOTIFICATIONS);
    }

    private static boolean hasPostNotificationsPermission(Context context) {
        // Below API 33 there is no runtime notification permission, so it counts as granted.
        return Build.VERSION.SDK_INT < 33
                || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only while the introduction flag is unset and notifications are not ready;
     * LauncherActivity calls this before deciding to show the screen.
     */
    static boolean needsIntroduction(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return NotificationPolicy.shouldShowIntroduction(
                prefs.getBoolean(KEY_INTRODUCTION_SEEN, false),
                isNotificationReady(context));
    }

    private void addText(LinearLayout parent, String text, int size, boolean bold, int color,
            int bottomMarginDp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        if (bold) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // Adds 3dp of extra spacing between lines with no multiplier change.
        view.setLineSpacing(dpToPx(3), 1f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dpToPx(bottomMarginDp);
        parent.addView(view, params);
    }

    private String getAppVersion() {
        try {
            // Returns an empty string if the package lookup fails.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            return "";
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the flag keeps the buttons disabled while a dialog started before recreation
        // is still pending.
        permissionRequestInFlight = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_PERMISSION_REQUEST_IN_FLIGHT, false);
        // Once this disclosure appears for a fresh install, never automatically show it again.
        getPrefs(this).edit().putBoolean(KEY_INTRODUCTION_SEEN, true).apply();
        showScreen();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Clears the in-flight state and records the outcome whether or not the permission was
        // granted; the rebuild then shows the new step.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_POST_NOTIFICATIONS) return;
        permissionRequestInFlight = false;
        PermissionHelper.recordPermissionResult(this);
        showScreen();
    }

    @Override protected void onResume() {
        // Rebuilds after returning from Android Settings so changes made there appear; on first
        // start this follows the build in onCreate.
        super.onResume();
        showScreen();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // Lets a recreated instance know a permission result is still pending.
        outState.putBoolean(STATE_PERMISSION_REQUEST_IN_FLIGHT, permissionRequestInFlight);
        super.onSaveInstanceState(outState);
    }
}
