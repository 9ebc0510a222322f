/*
 * Does the host's part for the start and the tests: puts RuStore on the device or not, starts the
 * app and MainActivity, and calls the RustorePush plugin through the bridge as its JavaScript does.
 */
package ru.syrovio.my1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public final class Device {
    public static final String RUSTORE = "ru.vk.store";

    public enum RuStore { ABSENT, NEVER_OPENED, OPENED }

    private static int callbackId;

    /** Starts the app with the providers its manifest declares, on a device with a system WebView. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager()
            .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        webView.versionName = "130.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static void setRuStore(RuStore state) {
        if (state == RuStore.ABSENT) return;
        PackageInfo info = new PackageInfo();
        info.packageName = RUSTORE;
        info.applicationInfo = new ApplicationInfo();
        // An app never opened is stopped.
        info.applicationInfo.flags = state == RuStore.NEVER_OPENED ? ApplicationInfo.FLAG_STOPPED : 0;
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).installPackage(info);
        ComponentName main = new ComponentName(RUSTORE, RUSTORE + ".Main");
        shadowOf(packageManager).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Calls a plugin method as JavaScript does and gives what JavaScript gets: {"success":true,"data":...}
     * or {"success":false,"error":{"message":...,"code":...}}. Asked for a permission, the user grants
     * it or not as given; with null the call waits.
     */
    public static JSObject call(MainActivity activity, String method, String options, Boolean grant) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        String id = String.valueOf(++callbackId);
        JSObject message = new JSObject().put("callbackId", id).put("pluginId", "RustorePush").put("methodName", method);
        message.put("options", new JSObject(options == null ? "{}" : options));
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());
        for (int wait = 0; wait < 500; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult asked = grant == null ? null : shadowOf(activity).getNextStartedActivityForResult();
            if (asked != null) {
                String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
                int[] results = {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED};
                shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            }
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && script.contains("\"callbackId\":\"" + id + "\"")) {
                return new JSObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No answer to " + method);
    }
}
