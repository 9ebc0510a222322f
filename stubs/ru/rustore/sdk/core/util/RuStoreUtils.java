/* Stand-in for the RuStore SDK (no registry serves it): only the members this app calls. */
package ru.rustore.sdk.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class RuStoreUtils {
    public static final RuStoreUtils INSTANCE = new RuStoreUtils();
    public static final String RUSTORE_PACKAGE = "ru.vk.store";

    private RuStoreUtils() {}

    public boolean isRuStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(RUSTORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    public void openRuStore(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(RUSTORE_PACKAGE);
        if (launch == null) throw new ActivityNotFoundException("RuStore is not installed");
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
