/*
 * Stand-in for the RuStore SDK (no registry serves it): only the members this app calls.
 * Shows the dialog that tells the user how to fix the cause; its button opens RuStore.
 */
package ru.rustore.sdk.pushclient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException;
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException;
import ru.rustore.sdk.core.util.RuStoreUtils;
import ru.rustore.sdk.pushclient.R;
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException;

public final class PushRuStoreExceptionExtKt {
    public static void resolveForPush(RuStoreException cause, Activity activity) {
        int[] texts = {R.string.ru_store_push_client_unknown_feature_title,
            R.string.ru_store_push_client_unknown_feature_text, R.string.push_client_common_ok};
        if (cause instanceof RuStoreNotInstalledException ||
            cause instanceof RuStorePushClientException.HostAppNotInstalledException) {
            texts = new int[] {R.string.ru_store_push_client_not_installed_title,
                R.string.ru_store_push_client_not_installed_text, R.string.ru_store_push_client_not_installed_button};
        } else if (cause instanceof RuStorePushClientException.HostAppBackgroundWorkPermissionNotGranted) {
            texts = new int[] {R.string.ru_store_push_client_background_work_unavailable_title,
                R.string.ru_store_push_client_background_work_unavailable_text,
                R.string.ru_store_push_client_background_work_unavailable_button};
        } else if (cause instanceof RuStorePushClientException.UnauthorizedException ||
            cause instanceof RuStoreUserUnauthorizedException) {
            texts = new int[] {R.string.ru_store_push_client_user_unauthorized_title,
                R.string.ru_store_push_client_user_unauthorized_text, R.string.ru_store_push_client_user_unauthorized_button};
        }
        new AlertDialog.Builder(activity).setTitle(texts[0]).setMessage(texts[1])
            .setPositiveButton(texts[2], (dialog, which) -> RuStoreUtils.INSTANCE.openRuStore(activity))
            .setNegativeButton(R.string.push_client_common_not_now, null).show()
            .getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getColor(R.color.push_client_alert_dialog_button));
    }
}
