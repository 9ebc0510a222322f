/*
 * The start: Robolectric stands in for Android, and this does the host's part. It launches
 * MainActivity and calls the RustorePush plugin through the bridge, printing what JavaScript gets.
 * The README gives the command and its system properties.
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
        Device.setRuStore(Device.RuStore.valueOf(System.getProperty("start.rustore", "opened").toUpperCase().replace('-', '_')));
        String url = System.getProperty("start.url", "");
        ActivityController<MainActivity> controller = Device.launch(new Intent(Intent.ACTION_VIEW, url.isEmpty() ? null : Uri.parse(url)));
        if (Boolean.getBoolean("start.recreate")) controller.recreate();
        MainActivity activity = controller.get();
        System.out.println("requested orientation: " + activity.getRequestedOrientation());
        System.out.println("intent data: " + activity.getIntent().getData());

        for (String call : System.getProperty("start.calls", "").trim().split("\\s*;\\s*")) {
            if (call.isEmpty()) continue;
            String[] parts = call.split(" ", 2);
            JSObject answer = Device.call(activity, parts[0], parts.length > 1 ? parts[1] : null,
                "grant".equals(System.getProperty("start.permission", "grant")));
            JSObject error = answer.getJSObject("error");
            System.out.println(parts[0] + " -> " + (error == null ? "resolved " + answer.opt("data")
                : "rejected " + error.optString("code") + ": " + error.getString("message")));
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null) System.out.println("  started " + started);
        }
    }
}
