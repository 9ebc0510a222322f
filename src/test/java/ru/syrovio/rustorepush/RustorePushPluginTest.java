/*
 * End-to-end tests of the RustorePush plugin, run by posting bridge messages through Start.call to
 * an activity that is launched fresh before each test. At launch RuStore is absent, and
 * Start.setRuStore switches it to never-opened or opened partway through a test. Two static or
 * package-level helpers, reasonFor and describe, are also checked directly.
 */
package ru.syrovio.rustorepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException.HostAppBackgroundWorkPermissionNotGranted;
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException.UnauthorizedException;
import ru.syrovio.my1.MainActivity;
import ru.syrovio.my1.Start;

@RunWith(RobolectricTestRunner.class)
public class RustorePushPluginTest {
    /**
     * Replaced before each test by launch(), so no permission, token or channel carries over
     * within the same activity.
     */
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Start.launch(null).get();
    }

    /**
     * Passes null for the grant, so a call that raises a permission prompt gets no answer and
     * times out.
     */
    private String call(String method, String options) throws Exception {
        return Start.call(activity, method, options, null);
    }

    @Test
    public void checkAvailabilityReportsTheReasonAndMessage() throws Exception {
        // A stopped RuStore makes the stub answer Unavailable with RuStoreNotInstalledException,
        // which the plugin reports as host_app_not_opened. That exception has no message, so only
        // its class name is shown.
        Start.setRuStore("never-opened");
        assertEquals("resolved {\"available\":false,\"reason\":\"host_app_not_opened\","
            + "\"message\":\"RuStoreNotInstalledException\"}", call("checkAvailability", null));
        Start.setRuStore("opened");
        assertEquals("resolved {\"available\":true}", call("checkAvailability", null));
    }

    @Test
    public void resolveAvailabilityOpensRuStoreOnlyWhenInstalled() throws Exception {
        // RuStore is still absent here, so the call resolves without starting any activity.
        assertEquals("resolved null", call("resolveAvailability", null));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        Start.setRuStore("never-opened");
        // Once RuStore is installed but stopped, the call starts RuStore's launch intent.
        assertEquals("resolved null", call("resolveAvailability", null));
        assertEquals(Start.RUSTORE, shadowOf(activity.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test
    public void requestPermissionsAsksUntilGranted() throws Exception {
        // Before any request the permission state is "prompt".
        assertEquals("resolved {\"receive\":\"prompt\"}", call("checkPermissions", null));
        // A denied request resolves with "denied" rather than rejecting.
        assertEquals("resolved {\"receive\":\"denied\"}", Start.call(activity, "requestPermissions", null, false));
        assertEquals("resolved {\"receive\":\"granted\"}", Start.call(activity, "requestPermissions", null, true));
        // Asked again, the call would wait for an answer and fail.
        assertEquals("resolved {\"receive\":\"granted\"}", call("requestPermissions", null));
    }

    @Test
    public void getTokenKeepsTheTokenUntilDeleted() throws Exception {
        // With RuStore absent, the stub throws HostAppNotInstalledException, so getToken and
        // deleteToken both reject with this code.
        String absent = "rejected host_app_not_installed: HostAppNotInstalledException";
        assertEquals(absent, call("getToken", null));
        assertEquals(absent, call("deleteToken", null));
        Start.setRuStore("opened");
        // The stub keeps the token in shared preferences, so a second getToken returns the same
        // value, and after deletion a new random one is made; each compared string includes its
        // "resolved " prefix.
        String token = call("getToken", null);
        assertEquals(token, call("getToken", null));
        assertEquals("resolved null", call("deleteToken", null));
        assertNotEquals(token, call("getToken", null));
    }

    @Test
    public void createChannelMakesTheChannelAsGiven() throws Exception {
        // Lenient JSON is used for the options; importance 4 is IMPORTANCE_HIGH and visibility 1
        // is VISIBILITY_PUBLIC.
        call("createChannel", "{id:'news',name:'News',importance:4,visibility:1,description:'Daily',vibration:true}");
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals(4, channel.getImportance());
        assertEquals(1, channel.getLockscreenVisibility());
        assertEquals("Daily", channel.getDescription());
        assertTrue(channel.shouldVibrate());

        // A missing id, a blank name, importance 5 and visibility -2 each reject with an empty
        // code and a message starting with "Channel".
        for (String options : new String[] {"{name:'a'}", "{id:'a',name:' '}",
            "{id:'a',name:'a',importance:5}", "{id:'a',name:'a',visibility:-2}"}) {
            assertTrue(options, call("createChannel", options).startsWith("rejected : Channel"));
        }
    }

    @Test
    public void reasonForWalksTheCauseChainUpToEightLevels() {
        // getInstance returns the plugin object behind the bridge handle, so its package-visible
        // reasonFor can be called directly.
        RustorePushPlugin plugin = (RustorePushPlugin) activity.getBridge().getPlugin("RustorePush").getInstance();
        assertEquals("background_work_not_granted", plugin.reasonFor(new HostAppBackgroundWorkPermissionNotGranted()));
        // Seven wrappers put the cause at the eighth throwable and it is found; eight wrappers put
        // it at the ninth and the result is "unknown".
        assertEquals("unauthorized", plugin.reasonFor(wrapped(7, new UnauthorizedException())));
        assertEquals("unknown", plugin.reasonFor(wrapped(8, new UnauthorizedException())));
        // The two exceptions cause each other in a loop, and the bounded walk ends with "unknown"
        // instead of running forever.
        RuntimeException first = new RuntimeException();
        first.initCause(new RuntimeException(first));
        assertEquals("unknown", plugin.reasonFor(first));
    }

    /**
     * Wraps the cause in the given number of RuntimeExceptions, so 2 gives
     * RuntimeException(RuntimeException(cause)).
     */
    private static Throwable wrapped(int levels, Throwable cause) {
        for (int level = 0; level < levels; level++) cause = new RuntimeException(cause);
        return cause;
    }

    @Test
    public void describeNamesTheClassAndCutsLongMessages() {
        // A null throwable gives an empty string, and an empty message gives the bare simple class
        // name.
        assertEquals("", RustorePushPlugin.describe(null));
        assertEquals("IllegalStateException", RustorePushPlugin.describe(new IllegalStateException("")));
        // "IllegalStateException: " is 23 characters, so the 300-character result keeps 277 of the
        // 350 x's.
        assertEquals(("IllegalStateException: " + "x".repeat(300)).substring(0, 300),
            RustorePushPlugin.describe(new IllegalStateException("x".repeat(350))));
    }
}
