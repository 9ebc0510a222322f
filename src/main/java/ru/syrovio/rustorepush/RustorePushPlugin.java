/*
 * Capacitor plugin that gives JavaScript the push client's availability checks and fixes, the
 * notification permission, push token fetch and delete, and notification channel creation. Each
 * SDK call is wrapped twice: exceptions thrown while starting the task are caught at once, and
 * task failures arrive in the failure listener. Both paths map the error to a reason code through
 * reasonFor and a short text through describe. checkAvailability reports problems inside a
 * resolved result, while the other SDK-backed methods reject with the reason as the error code.
 */
package ru.syrovio.rustorepush;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException;
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.core.util.RuStoreUtils;
import ru.rustore.sdk.pushclient.RuStorePushClient;
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException;
import ru.rustore.sdk.pushclient.utils.PushRuStoreExceptionExtKt;

@CapacitorPlugin(
    name = "RustorePush",
    permissions = {
        @Permission(alias = RustorePushPlugin.RECEIVE, strings = Manifest.permission.POST_NOTIFICATIONS)
    }
)
public class RustorePushPlugin extends Plugin {
    // Alias for POST_NOTIFICATIONS and also the key under which permission state is returned.
    static final String RECEIVE = "receive";
    // Reason codes sent to JavaScript, either in the "reason" field or as the reject code.
    static final String REASON_NOT_INSTALLED = "host_app_not_installed";
    static final String REASON_NOT_OPENED = "host_app_not_opened";
    static final String REASON_BACKGROUND = "background_work_not_granted";
    static final String REASON_UNAUTHORIZED = "unauthorized";
    static final String REASON_UNKNOWN = "unknown";

    @PluginMethod
    public void checkAvailability(PluginCall call) {
        Task<FeatureAvailabilityResult> task;
        try {
            // Errors thrown synchronously here never reach the task listeners, hence the separate
            // catch.
            task = RuStorePushClient.INSTANCE.checkPushAvailability();
        } catch (RuntimeException exception) {
            // Resolves rather than rejects, so callers always get an available/reason object.
            call.resolve(unavailable(REASON_UNKNOWN, exception));
            return;
        }

        task.addOnSuccessListener(value -> {
            // Only Unavailable carries a cause; any other result is treated as available.
            if (value instanceof FeatureAvailabilityResult.Unavailable) {
                RuStoreException cause = ((FeatureAvailabilityResult.Unavailable) value).getCause();
                call.resolve(unavailable(reasonFor(cause), cause));
                return;
            }
            JSObject result = new JSObject();
            result.put("available", true);
            call.resolve(result);
        }).addOnFailureListener(exception -> call.resolve(unavailable(reasonFor(exception), exception)));
    }

    @PluginMethod
    public void resolveAvailability(PluginCall call) {
        Task<FeatureAvailabilityResult> task;
        try {
            task = RuStorePushClient.INSTANCE.checkPushAvailability();
        } catch (RuntimeException exception) {
            call.reject(describe(exception), REASON_UNKNOWN);
            return;
        }

        task.addOnSuccessListener(value -> {
            if (!(value instanceof FeatureAvailabilityResult.Unavailable)) {
                call.resolve();
                return;
            }

            RuStoreException cause = ((FeatureAvailabilityResult.Unavailable) value).getCause();
            String reason = reasonFor(cause);
            Activity activity = getActivity();
            // With no activity there is nowhere to show UI, and a missing store has no in-app
            // resolution here, so it resolves without acting.
            if (activity == null || REASON_NOT_INSTALLED.equals(reason)) {
                call.resolve();
                return;
            }

            // Opening the store or showing the SDK's resolution UI is posted to the UI thread.
            activity.runOnUiThread(() -> {
                try {
                    // reasonFor returns not-opened only when the store is installed, so it can
                    // simply be opened.
                    if (REASON_NOT_OPENED.equals(reason)) {
                        RuStoreUtils.INSTANCE.openRuStore(activity);
                    } else {
                        PushRuStoreExceptionExtKt.resolveForPush(cause, activity);
                    }
                    call.resolve();
                } catch (RuntimeException exception) {
                    // Uses the reason already computed from the availability cause, not one from
                    // this exception.
                    call.reject(describe(exception), reason);
                }
            });
        }).addOnFailureListener(exception -> call.reject(describe(exception), reasonFor(exception)));
    }

    @Override
    @PluginMethod
    public void checkPermissions(PluginCall call) {
        // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so the answer is whether
        // notifications are enabled in system settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            call.resolve(legacyPermissionState());
            return;
        }
        super.checkPermissions(call);
    }

    @Override
    @PluginMethod
    public void requestPermissions(PluginCall call) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            call.resolve(legacyPermissionState());
            return;
        }

        // Already granted: reports the state without showing the system dialog.
        if (getPermissionState(RECEIVE) == PermissionState.GRANTED) {
            super.checkPermissions(call);
            return;
        }
        // The string must match the callback method's name, or the result is never delivered after
        // the dialog.
        requestPermissionForAlias(RECEIVE, call, "permissionCallback");
    }

    @PermissionCallback
    private void permissionCallback(PluginCall call) {
        super.checkPermissions(call);
    }

    @PluginMethod
    public void getToken(PluginCall call) {
        Task<String> task;
        try {
            task = RuStorePushClient.INSTANCE.getToken();
        } catch (RuntimeException exception) {
            call.reject(describe(exception), reasonFor(exception));
            return;
        }

        task.addOnSuccessListener(token -> {
            // A null or empty token is treated as a failure with the unknown code.
            if (token == null || token.isEmpty()) {
                call.reject("RuStore returned an empty token", REASON_UNKNOWN);
                return;
            }
            JSObject result = new JSObject();
            result.put("token", token);
            call.resolve(result);
        }).addOnFailureListener(exception -> call.reject(describe(exception), reasonFor(exception)));
    }

    @PluginMethod
    public void deleteToken(PluginCall call) {
        // Raw Task because the delete result carries nothing; success resolves with no data.
        Task task;
        try {
            task = RuStorePushClient.INSTANCE.deleteToken();
        } catch (RuntimeException exception) {
            call.reject(describe(exception), reasonFor(exception));
            return;
        }
        task.addOnSuccessListener(value -> call.resolve())
            .addOnFailureListener(exception -> call.reject(describe(exception), reasonFor(exception)));
    }

    @PluginMethod
    public void createChannel(PluginCall call) {
        // The "" default makes a missing id or name fail the blank check below, as does a value of
        // only spaces.
        String id = call.getString("id", "");
        String name = call.getString("name", "");
        if (id == null || id.trim().isEmpty() || name == null || name.trim().isEmpty()) {
            call.reject("Channel id and name are required");
            return;
        }

        // The allowed range is IMPORTANCE_MIN (1) to IMPORTANCE_HIGH (4), so 0 (NONE) and 5 (MAX)
        // are both rejected.
        Integer importance = call.getInt("importance", NotificationManager.IMPORTANCE_DEFAULT);
        if (importance == null || importance < NotificationManager.IMPORTANCE_MIN ||
            importance > NotificationManager.IMPORTANCE_HIGH) {
            call.reject("Channel importance must be 1..4");
            return;
        }
        // The allowed range is VISIBILITY_SECRET (-1) to VISIBILITY_PUBLIC (1), with PRIVATE (0)
        // as the default.
        Integer visibility = call.getInt("visibility", Notification.VISIBILITY_PRIVATE);
        if (visibility == null || visibility < Notification.VISIBILITY_SECRET ||
            visibility > Notification.VISIBILITY_PUBLIC) {
            call.reject("Channel visibility must be -1..1");
            return;
        }

        NotificationManager manager = (NotificationManager) getContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            call.reject("NotificationManager is unavailable");
            return;
        }

        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(call.getString("description", ""));
        channel.setLockscreenVisibility(visibility);
        // getBoolean may yield null, and TRUE.equals turns that into false.
        channel.enableVibration(Boolean.TRUE.equals(call.getBoolean("vibration", false)));
        // Re-creating an existing id does not reset settings the user controls, such as
        // importance.
        manager.createNotificationChannel(channel);
        call.resolve();
    }

    private JSObject legacyPermissionState() {
        // Builds the same key that the alias-based results use, so JavaScript sees one shape on
        // every API level.
        JSObject result = new JSObject();
        result.put(RECEIVE, NotificationManagerCompat.from(getContext()).areNotificationsEnabled()
            ? "granted" : "denied");
        return result;
    }

    // Result shape for checkAvailability failures: available false, a reason code and a trimmed
    // message.
    private JSObject unavailable(String reason, Throwable throwable) {
        JSObject result = new JSObject();
        result.put("available", false);
        result.put("reason", reason);
        result.put("message", describe(throwable));
        return result;
    }

    private static final int CAUSE_DEPTH_LIMIT = 8;

    // Walks the cause chain, and the first recognized exception decides the code; if none matches
    // within eight levels the answer is unknown. Example: a wrapper exception whose cause is an
    // UnauthorizedException gives "unauthorized".
    String reasonFor(Throwable throwable) {
        Throwable current = throwable;
        // Depth limit: a cyclic cause chain would otherwise spin the loop forever.
        for (int depth = 0; current != null && depth < CAUSE_DEPTH_LIMIT; depth++) {
            if (current instanceof RuStorePushClientException.HostAppNotInstalledException ||
                current instanceof RuStoreNotInstalledException) {
                // The SDK's not-installed error is split: if the store is present it only needs
                // opening.
                return RuStoreUtils.INSTANCE.isRuStoreInstalled(getContext())
                    ? REASON_NOT_OPENED
                    : REASON_NOT_INSTALLED;
            }
            if (current instanceof RuStorePushClientException.HostAppBackgroundWorkPermissionNotGranted) {
                return REASON_BACKGROUND;
            }
            if (current instanceof RuStorePushClientException.UnauthorizedException ||
                current instanceof RuStoreUserUnauthorizedException) {
                return REASON_UNAUTHORIZED;
            }

            Throwable cause = current.getCause();
            // An exception that is its own cause ends the walk at once.
            current = cause == current ? null : cause;
        }
        return REASON_UNKNOWN;
    }

    /** Error strings are trimmed to this length before crossing the bridge. */
    private static final int MESSAGE_LIMIT = 300;

    // Formats "SimpleName: message", for example "IllegalStateException: boom", or just the class
    // name when the message is null or empty; null input gives "".
    static String describe(Throwable throwable) {
        if (throwable == null) return "";
        String result = throwable.getClass().getSimpleName();
        String message = throwable.getMessage();
        if (message != null && !message.isEmpty()) {
            result = result + ": " + message;
        }
        // Example: a 350-character text keeps its first 300 characters.
        return result.length() <= MESSAGE_LIMIT ? result : result.substring(0, MESSAGE_LIMIT);
    }
}
