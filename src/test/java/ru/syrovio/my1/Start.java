/* The start (see the README) and the tests' host: Robolectric stands in for Android. */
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
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import ru.rustore.sdk.core.util.RuStoreUtils;

/**
 * Hosts the shared helpers launch, setRuStore and call, and one test, start, that is configured
 * through system properties. Run with none set, start launches a 411dp phone with RuStore opened,
 * no link and no calls.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Uses the SDK's own package constant, so the fake install below matches the package that the
     * push client stub and RuStoreUtils look up.
     */
    public static final String RUSTORE = RuStoreUtils.RUSTORE_PACKAGE;
    /**
     * Counts up across calls, so each message gets a new callbackId and its answer can be told
     * apart from earlier answers still held as the last evaluated script.
     */
    private static int callbackId;

    @Test
    public void start() throws Exception {
        // The leading "+" adds to the current qualifiers instead of replacing them, so "411" gives
        // "+sw411dp"; MainActivityTest treats 600 and above as a tablet.
        RuntimeEnvironment.setQualifiers("+sw" + System.getProperty("start.width", "411") + "dp");
        setRuStore(System.getProperty("start.rustore", "opened"));
        String url = System.getProperty("start.url", "");
        // An empty start.url gives a VIEW intent with null data, which behaves like a launch with
        // no link.
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_VIEW, url.isEmpty() ? null : Uri.parse(url)));
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (Boolean.getBoolean("start.recreate")) controller.recreate();
        MainActivity activity = controller.get();
        System.out.println("requested orientation: " + activity.getRequestedOrientation());
        System.out.println("intent data: " + activity.getIntent().getData());
        // Splits on semicolons and the spaces around them, so "getToken ; checkAvailability" gives
        // two calls. An unset property yields one empty string, which the next line skips.
        for (String call : System.getProperty("start.calls", "").trim().split("\\s*;\\s*")) {
            if (call.isEmpty()) continue;
            // Splits at the first space only, so the options JSON after the method name may itself
            // contain spaces.
            String[] parts = call.split(" ", 2);
            // Any start.permission other than "grant" denies; a non-null answer is always passed,
            // so permission prompts never leave the call waiting.
            System.out.println(parts[0] + " -> " + call(activity, parts[0], parts.length > 1 ? parts[1] : null,
                "grant".equals(System.getProperty("start.permission", "grant"))));
            // Pops one started activity per call, such as the RuStore launch intent after
            // resolveAvailability.
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null) System.out.println("  started " + started);
        }
    }

    // Starts the app with the providers its manifest declares, on a device with a system WebView.
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        // buildActivity does not create content providers, so they are read from the manifest and
        // created here; this lets PushClientStartProvider attach the push client before the plugin
        // uses it.
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager()
            .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        // Without this, WebView.getCurrentWebViewPackage gives null under Robolectric; with it,
        // the bridge sees a system WebView at version 130.0.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        webView.versionName = "130.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // setup() runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    // RuStore absent, never-opened (stopped) or opened.
    public static void setRuStore(String state) {
        // An absent RuStore installs nothing, so its package lookups fail with
        // NameNotFoundException.
        if (state.equals("absent")) return;
        PackageInfo info = new PackageInfo();
        info.packageName = RUSTORE;
        info.applicationInfo = new ApplicationInfo();
        // FLAG_STOPPED marks an app that has never been opened, and the push client stub treats a
        // stopped host as unreachable; any state other than "absent" or "never-opened" installs
        // RuStore as opened.
        info.applicationInfo.flags = state.equals("never-opened") ? ApplicationInfo.FLAG_STOPPED : 0;
        var packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // RustorePushPluginTest calls this twice on one package and expects the second state to
        // apply.
        packageManager.installPackage(info);
        // A MAIN/LAUNCHER activity lets getLaunchIntentForPackage find RuStore, which openRuStore
        // needs.
        ComponentName main = new ComponentName(RUSTORE, RUSTORE + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    // Gives "resolved <data>" or "rejected <code>: <message>". Asked for a permission, the user
    // grants it or not as given; with null the call waits.
    public static String call(MainActivity activity, String method, String options, Boolean grant) throws Exception {
        // ShadowWebView records registered JavaScript interfaces and evaluated scripts instead of
        // running a page.
        WebView webView = activity.getBridge().getWebView();
        String id = String.valueOf(++callbackId);
        JSObject message = new JSObject().put("callbackId", id).put("pluginId", "RustorePush").put("methodName", method);
        // Builds the message the page's JavaScript would post, with options parsed by the lenient
        // JSON parser, so unquoted keys and single quotes work. The message then goes straight to
        // the "androidBridge" interface.
        message.put("options", new JSObject(options == null ? "{}" : options));
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());
        // Gives up after 500 rounds of idling plus a 10 ms sleep, at least about five seconds.
        for (int wait = 0; wait < 500; wait++) {
            // Runs the tasks queued on the main looper, where plugin calls and permission results
            // are handled.
            shadowOf(Looper.getMainLooper()).idle();
            // With grant null, permission requests are never popped or answered, so such a call
            // times out.
            ShadowActivity.IntentForResult asked = grant == null ? null : shadowOf(activity).getNextStartedActivityForResult();
            // A runtime permission request arrives as an activity started for result with this
            // action; other intents popped here are dropped.
            if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
                String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                // Granting in the shadow application makes later permission checks report granted,
                // not only this result.
                if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
                int[] results = {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED};
                // Feeds the result back as if the system permission dialog had returned.
                shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            }
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            // Only the last evaluated script is read, and it counts only if it carries this call's
            // callbackId.
            if (script != null && script.contains("\"callbackId\":\"" + id + "\"")) {
                // The answer is a JSON object wrapped in a function call, like fn({...}); the text
                // between the first '(' and the last ')' is that object.
                JSObject answer = new JSObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
                JSObject error = answer.getJSObject("error");
                // Data that is absent prints as "resolved null"; an empty error code gives
                // "rejected : message".
                return error == null ? "resolved " + answer.opt("data")
                    : "rejected " + error.optString("code") + ": " + error.getString("message");
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No answer to " + method);
    }
}
