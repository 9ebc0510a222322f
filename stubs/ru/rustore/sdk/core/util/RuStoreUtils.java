/* Stand-in for the RuStore SDK (no registry serves it): only the members this app calls. */
package ru.rustore.sdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class RuStoreUtils {
    public static final RuStoreUtils INSTANCE = new RuStoreUtils();
    public static final String RUSTORE_PACKAGE = "ru.vk.store";

    public boolean isRuStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(RUSTORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    public void openRuStore(Context context) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(RUSTORE_PACKAGE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
