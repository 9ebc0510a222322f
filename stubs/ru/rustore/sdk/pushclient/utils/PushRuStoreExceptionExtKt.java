/*
 * Stand-in for the RuStore SDK (not served by any registry): only the members this app calls.
 * Shows the dialog that tells the user how to fix the cause; its button opens RuStore.
 */
package ru.rustore.sdk.pushclient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException;
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException;
import ru.rustore.sdk.core.util.RuStoreUtils;
import ru.rustore.sdk.pushclient.R;
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException;

public final class PushRuStoreExceptionExtKt {
    private PushRuStoreExceptionExtKt() {}

    public static void resolveForPush(RuStoreException cause, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setNegativeButton(R.string.push_client_common_not_now, null);
        if (cause instanceof RuStoreNotInstalledException ||
            cause instanceof RuStorePushClientException.HostAppNotInstalledException) {
            builder.setTitle(R.string.ru_store_push_client_not_installed_title)
                .setMessage(R.string.ru_store_push_client_not_installed_text)
                .setPositiveButton(R.string.ru_store_push_client_not_installed_button, (dialog, which) -> open(activity));
        } else if (cause instanceof RuStorePushClientException.HostAppBackgroundWorkPermissionNotGranted) {
            builder.setTitle(R.string.ru_store_push_client_background_work_unavailable_title)
                .setMessage(R.string.ru_store_push_client_background_work_unavailable_text)
                .setPositiveButton(R.string.ru_store_push_client_background_work_unavailable_button, (dialog, which) -> open(activity));
        } else if (cause instanceof RuStorePushClientException.UnauthorizedException ||
            cause instanceof RuStoreUserUnauthorizedException) {
            builder.setTitle(R.string.ru_store_push_client_user_unauthorized_title)
                .setMessage(R.string.ru_store_push_client_user_unauthorized_text)
                .setPositiveButton(R.string.ru_store_push_client_user_unauthorized_button, (dialog, which) -> open(activity));
        } else {
            builder.setTitle(R.string.ru_store_push_client_unknown_feature_title)
                .setMessage(R.string.ru_store_push_client_unknown_feature_text)
                .setPositiveButton(R.string.push_client_common_ok, (dialog, which) -> open(activity));
        }
        AlertDialog dialog = builder.show();
        int color = activity.getColor(R.color.push_client_alert_dialog_button);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
    }

    private static void open(Activity activity) {
        try {
            RuStoreUtils.INSTANCE.openRuStore(activity);
        } catch (RuntimeException exception) {
            Toast.makeText(activity, R.string.push_client_default_open_error, Toast.LENGTH_SHORT).show();
        }
    }
}
