/*
 * Stand-in for the RuStore SDK (no registry serves it): only the members this app calls.
 * Push needs RuStore installed and opened once (till then it is stopped). The token is random.
 */
package ru.rustore.sdk.pushclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Objects;
import java.util.UUID;

import ru.rustore.sdk.core.exception.RuStoreNotInstalledException;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.core.util.RuStoreUtils;
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException;

public final class RuStorePushClient {
    public static final RuStorePushClient INSTANCE = new RuStorePushClient();

    private Context context;

    void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<FeatureAvailabilityResult> checkPushAvailability() {
        Context context = started();
        return new Task<>(() -> hostReachable(context) ? new FeatureAvailabilityResult.Available()
            : new FeatureAvailabilityResult.Unavailable(new RuStoreNotInstalledException()));
    }

    public Task<String> getToken() {
        Context context = started();
        return new Task<>(() -> {
            SharedPreferences preferences = preferences(context);
            // The token lives only in local preferences here; the RuStore SDK gets it from
            // RuStore's push service.
            String token = preferences.getString("token", UUID.randomUUID().toString());
            preferences.edit().putString("token", token).apply();
            return token;
        });
    }

    public Task<Void> deleteToken() {
        Context context = started();
        return new Task<>(() -> {
            preferences(context).edit().remove("token").apply();
            return null;
        });
    }

    private Context started() {
        return Objects.requireNonNull(context, "The push client is not started");
    }

    private static SharedPreferences preferences(Context context) {
        if (!hostReachable(context)) throw new RuStorePushClientException.HostAppNotInstalledException();
        return context.getSharedPreferences("ru.rustore.sdk.pushclient", Context.MODE_PRIVATE);
    }

    private static boolean hostReachable(Context context) {
        try {
            return (context.getPackageManager().getApplicationInfo(RuStoreUtils.RUSTORE_PACKAGE, 0).flags
                & ApplicationInfo.FLAG_STOPPED) == 0;
        } catch (PackageManager.NameNotFoundException absent) {
            return false;
        }
    }
}
