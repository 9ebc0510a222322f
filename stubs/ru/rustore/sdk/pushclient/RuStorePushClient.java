/*
 * Stand-in for the RuStore SDK (no registry serves it): only the members this app calls.
 * Push reaches the app only through RuStore, so RuStore must be installed and opened once (an app
 * never opened is stopped). The token is made here at random and kept in the app's preferences.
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
    private static final String TOKEN = "token";

    private Context context;

    private RuStorePushClient() {}

    void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<FeatureAvailabilityResult> checkPushAvailability() {
        Context context = started();
        return new Task<>(() -> hostReachable(context)
            ? new FeatureAvailabilityResult.Available()
            : new FeatureAvailabilityResult.Unavailable(new RuStoreNotInstalledException()));
    }

    public Task<String> getToken() {
        Context context = started();
        return new Task<>(() -> {
            requireHost(context);
            SharedPreferences preferences = preferences(context);
            String token = preferences.getString(TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(TOKEN, token).apply();
            }
            return token;
        });
    }

    public Task<Void> deleteToken() {
        Context context = started();
        return new Task<>(() -> {
            requireHost(context);
            preferences(context).edit().remove(TOKEN).apply();
            return null;
        });
    }

    private Context started() {
        return Objects.requireNonNull(context, "The push client is not started");
    }

    private static boolean hostReachable(Context context) {
        try {
            return (context.getPackageManager().getApplicationInfo(RuStoreUtils.RUSTORE_PACKAGE, 0).flags
                & ApplicationInfo.FLAG_STOPPED) == 0;
        } catch (PackageManager.NameNotFoundException absent) {
            return false;
        }
    }

    private static void requireHost(Context context) {
        if (!hostReachable(context)) throw new RuStorePushClientException.HostAppNotInstalledException();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("ru.rustore.sdk.pushclient", Context.MODE_PRIVATE);
    }
}
