/*
 * The start: Robolectric stands in for Android, and this does the host's part. It launches
 * MainActivity and calls the RustorePush plugin's methods through the bridge, printing what the
 * JavaScript side gets. See the README for the command and its system properties.
 */
package ru.syrovio.my1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers("+sw" + System.getProperty("start.width", "411") + "dp");
        Device.setRuStore(Device.RuStore.valueOf(
            System.getProperty("start.rustore", "opened").toUpperCase().replace('-', '_')));
        Boolean grant = "grant".equals(System.getProperty("start.permission", "grant"));
        String url = System.getProperty("start.url", "");
        Intent launch = new Intent(Intent.ACTION_VIEW, url.isEmpty() ? null : Uri.parse(url));

        ActivityController<MainActivity> controller = Device.launch(launch);
        if (Boolean.getBoolean("start.recreate")) controller.recreate();
        MainActivity activity = controller.get();
        System.out.println("requested orientation: " + activity.getRequestedOrientation());
        System.out.println("intent data: " + activity.getIntent().getData());

        for (String line : System.getProperty("start.calls", "").split(";")) {
            String call = line.trim();
            if (call.isEmpty()) continue;
            int space = call.indexOf(' ');
            String method = space < 0 ? call : call.substring(0, space);
            String options = space < 0 ? "{}" : call.substring(space + 1);
            JSObject answer = Device.call(activity, method, options, grant);
            if (answer.getBool("success")) {
                System.out.println(method + " -> resolved " + answer.optJSONObject("data"));
            } else {
                JSObject error = answer.getJSObject("error");
                System.out.println(method + " -> rejected " + error.optString("code") + ": " + error.getString("message"));
            }
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null) System.out.println("  started: " + started);
        }
    }
}
