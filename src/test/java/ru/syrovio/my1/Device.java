/*
 * Does the host's part for the start and the tests: puts RuStore on the device or not, launches
 * MainActivity, and calls the RustorePush plugin through the bridge the way its JavaScript does,
 * giving back what the JavaScript side gets.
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

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public final class Device {
    public static final String RUSTORE = "ru.vk.store";

    public enum RuStore { ABSENT, NEVER_OPENED, OPENED }

    private static int callbackId;
    private static ShadowActivity.PermissionsRequest answered;

    private Device() {}

    /**
     * Starts the app's process as Android does, with the content providers that its manifest
     * declares, and launches MainActivity on a device that has a system WebView, as phones do.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo app = context.getPackageManager()
            .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : app.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        webView.versionName = "130.0.6723.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static void setRuStore(RuStore state) {
        if (state == RuStore.ABSENT) return;
        PackageInfo info = new PackageInfo();
        info.packageName = RUSTORE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = RUSTORE;
        info.applicationInfo.flags = state == RuStore.NEVER_OPENED ? ApplicationInfo.FLAG_STOPPED : 0;
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();
        shadowOf(packageManager).installPackage(info);
        ComponentName main = new ComponentName(RUSTORE, RUSTORE + ".MainActivity");
        shadowOf(packageManager).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Calls a plugin method as JavaScript does and waits for the answer: {"success":true,"data":...}
     * or {"success":false,"error":{"message":...,"code":...}}. When the call asks for the notification
     * permission, the user grants it or not as given; with null the call is left waiting.
     */
    public static JSObject call(MainActivity activity, String method, String options, Boolean grant)
        throws JSONException, InterruptedException {
        WebView webView = activity.getBridge().getWebView();
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        String id = String.valueOf(++callbackId);
        JSObject message = new JSObject();
        message.put("callbackId", id);
        message.put("pluginId", "RustorePush");
        message.put("methodName", method);
        message.put("options", new JSObject(options == null || options.isEmpty() ? "{}" : options));
        handler.postMessage(message.toString());
        for (int wait = 0; wait < 500; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            answerPermission(activity, grant);
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && script.contains("\"callbackId\":\"" + id + "\"")) {
                JSObject answer = new JSObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
                answer.remove("callbackId");
                answer.remove("pluginId");
                answer.remove("methodName");
                answer.remove("save");
                return answer;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No answer to " + method);
    }

    private static void answerPermission(Activity activity, Boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered || grant == null) return;
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
