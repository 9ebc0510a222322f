package ru.syrovio.rustorepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.getcapacitor.JSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException;
import ru.syrovio.my1.Device;
import ru.syrovio.my1.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RustorePushPluginTest {
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Device.launch(null).get();
    }

    // The resolved data as a string, or "rejected <code>".
    private String call(String method, String options, Boolean grant) throws Exception {
        JSObject answer = Device.call(activity, method, options, grant);
        return answer.getBool("success") ? answer.getJSObject("data", new JSObject()).toString()
            : "rejected " + answer.getJSObject("error").optString("code");
    }

    private String token() throws Exception {
        return new JSObject(call("getToken", null, null)).getString("token");
    }

    @Test
    public void checkAvailabilityReportsTheReasonAndMessage() throws Exception {
        Device.setRuStore(Device.RuStore.NEVER_OPENED);
        assertEquals("{\"available\":false,\"reason\":\"host_app_not_opened\","
            + "\"message\":\"RuStoreNotInstalledException\"}", call("checkAvailability", null, null));
        Device.setRuStore(Device.RuStore.OPENED);
        assertEquals("{\"available\":true}", call("checkAvailability", null, null));
    }

    @Test
    public void resolveAvailabilityOpensRuStoreOnlyWhenInstalled() throws Exception {
        assertEquals("{}", call("resolveAvailability", null, null));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        Device.setRuStore(Device.RuStore.NEVER_OPENED);
        assertEquals("{}", call("resolveAvailability", null, null));
        assertEquals(Device.RUSTORE, shadowOf(activity.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test
    public void requestPermissionsAsksUntilGranted() throws Exception {
        assertEquals("{\"receive\":\"prompt\"}", call("checkPermissions", null, null));
        assertEquals("{\"receive\":\"denied\"}", call("requestPermissions", null, false));
        assertEquals("{\"receive\":\"granted\"}", call("requestPermissions", null, true));
        // Asked again, Device.call would wait for an answer and fail.
        assertEquals("{\"receive\":\"granted\"}", call("requestPermissions", null, null));
    }

    @Test
    public void getTokenKeepsTheTokenUntilDeleted() throws Exception {
        assertEquals("rejected host_app_not_installed", call("getToken", null, null));
        assertEquals("rejected host_app_not_installed", call("deleteToken", null, null));
        Device.setRuStore(Device.RuStore.OPENED);
        String token = token();
        assertEquals(token, token());
        assertEquals("{}", call("deleteToken", null, null));
        assertNotEquals(token, token());
    }

    @Test
    public void createChannelMakesTheChannelAsGiven() throws Exception {
        call("createChannel", "{id:'news',name:'News',importance:4,visibility:1,description:'Daily',vibration:true}", null);
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals(4, channel.getImportance());
        assertEquals(1, channel.getLockscreenVisibility());
        assertEquals("Daily", channel.getDescription());
        assertTrue(channel.shouldVibrate());

        for (String options : new String[] {"{name:'a'}", "{id:'a',name:' '}", "{id:'a',name:'a',importance:0}",
            "{id:'a',name:'a',importance:5}", "{id:'a',name:'a',visibility:-2}", "{id:'a',name:'a',visibility:2}"}) {
            assertEquals(options, "rejected ", call("createChannel", options, null));
        }
        assertNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("a"));
    }

    @Test
    public void reasonForWalksTheCauseChainUpToEightLevels() {
        RustorePushPlugin plugin = (RustorePushPlugin) activity.getBridge().getPlugin("RustorePush").getInstance();
        assertEquals("unauthorized", plugin.reasonFor(new RuntimeException(new RuStorePushClientException.UnauthorizedException())));
        assertEquals("background_work_not_granted",
            plugin.reasonFor(new RuStorePushClientException.HostAppBackgroundWorkPermissionNotGranted()));
        assertEquals("host_app_not_installed", plugin.reasonFor(wrapped(7, new RuStorePushClientException.HostAppNotInstalledException())));
        assertEquals("unknown", plugin.reasonFor(wrapped(8, new RuStorePushClientException.UnauthorizedException())));
        RuntimeException first = new RuntimeException();
        first.initCause(new RuntimeException(first));
        assertEquals("unknown", plugin.reasonFor(first));
    }

    private static Throwable wrapped(int levels, Throwable cause) {
        for (int level = 0; level < levels; level++) cause = new RuntimeException(cause);
        return cause;
    }

    @Test
    public void describeNamesTheClassAndCutsLongMessages() {
        assertEquals("", RustorePushPlugin.describe(null));
        assertEquals("IllegalStateException", RustorePushPlugin.describe(new IllegalStateException("")));
        assertEquals(("IllegalStateException: " + "x".repeat(300)).substring(0, 300),
            RustorePushPlugin.describe(new IllegalStateException("x".repeat(350))));
    }
}
