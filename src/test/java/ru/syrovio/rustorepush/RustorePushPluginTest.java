package ru.syrovio.rustorepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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

    private JSObject call(String method, String options, Boolean grant) throws Exception {
        return Device.call(activity, method, options, grant);
    }

    private JSObject resolved(String method, String options) throws Exception {
        JSObject answer = call(method, options, null);
        assertTrue(answer.toString(), answer.getBool("success"));
        return answer.getJSObject("data", new JSObject());
    }

    private String rejectCode(String method, String options) throws Exception {
        JSObject answer = call(method, options, null);
        assertFalse(answer.toString(), answer.getBool("success"));
        return answer.getJSObject("error").optString("code");
    }

    @Test
    public void checkAvailabilityIsAvailableWhenRuStoreWasOpened() throws Exception {
        Device.setRuStore(Device.RuStore.OPENED);
        assertTrue(resolved("checkAvailability", null).getBool("available"));
    }

    @Test
    public void checkAvailabilityGivesReasonAndMessageWhenUnavailable() throws Exception {
        Device.setRuStore(Device.RuStore.NEVER_OPENED);
        JSObject result = resolved("checkAvailability", null);
        assertFalse(result.getBool("available"));
        assertEquals("host_app_not_opened", result.getString("reason"));
        assertTrue(result.getString("message").startsWith("RuStoreNotInstalledException: "));
    }

    @Test
    public void resolveAvailabilityDoesNothingWhenRuStoreIsAbsent() throws Exception {
        resolved("resolveAvailability", null);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void resolveAvailabilityOpensRuStoreWhenNeverOpened() throws Exception {
        Device.setRuStore(Device.RuStore.NEVER_OPENED);
        resolved("resolveAvailability", null);
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Device.RUSTORE, started.getComponent().getPackageName());
    }

    @Test
    public void requestPermissionsReportsADenial() throws Exception {
        assertEquals("prompt", resolved("checkPermissions", null).getString("receive"));
        assertEquals("denied", call("requestPermissions", null, false).getJSObject("data").getString("receive"));
    }

    @Test
    public void requestPermissionsAsksNoMoreOnceGranted() throws Exception {
        assertEquals("granted", call("requestPermissions", null, true).getJSObject("data").getString("receive"));
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals("granted", call("requestPermissions", null, null).getJSObject("data").getString("receive"));
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void getTokenKeepsTheTokenUntilDeleted() throws Exception {
        Device.setRuStore(Device.RuStore.OPENED);
        String token = resolved("getToken", null).getString("token");
        assertEquals(token, resolved("getToken", null).getString("token"));
        resolved("deleteToken", null);
        assertNotEquals(token, resolved("getToken", null).getString("token"));
    }

    @Test
    public void tokenCallsRejectWithTheReasonCode() throws Exception {
        assertEquals("host_app_not_installed", rejectCode("getToken", null));
        assertEquals("host_app_not_installed", rejectCode("deleteToken", null));
    }

    @Test
    public void createChannelMakesTheChannelAsGiven() throws Exception {
        resolved("createChannel", "{\"id\":\"news\",\"name\":\"News\",\"importance\":4,\"visibility\":1,"
            + "\"description\":\"Daily news\",\"vibration\":true}");
        NotificationChannel channel = ((NotificationManager) activity
            .getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(Notification.VISIBILITY_PUBLIC, channel.getLockscreenVisibility());
        assertEquals("Daily news", channel.getDescription());
        assertTrue(channel.shouldVibrate());
    }

    @Test
    public void createChannelRejectsMissingNamesAndOutOfRangeValues() throws Exception {
        String[] invalid = {
            "{\"name\":\"News\"}", "{\"id\":\"news\",\"name\":\" \"}",
            "{\"id\":\"news\",\"name\":\"News\",\"importance\":0}", "{\"id\":\"news\",\"name\":\"News\",\"importance\":5}",
            "{\"id\":\"news\",\"name\":\"News\",\"visibility\":-2}", "{\"id\":\"news\",\"name\":\"News\",\"visibility\":2}"
        };
        for (String options : invalid) {
            assertEquals(options, "", rejectCode("createChannel", options));
        }
        assertNull(((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
            .getNotificationChannel("news"));
    }

    @Test
    public void reasonForWalksTheCauseChainUpToEightLevels() {
        RustorePushPlugin plugin = (RustorePushPlugin) activity.getBridge().getPlugin("RustorePush").getInstance();
        assertEquals("unauthorized", plugin.reasonFor(new RuntimeException(new RuStorePushClientException.UnauthorizedException())));
        assertEquals("background_work_not_granted",
            plugin.reasonFor(new RuStorePushClientException.HostAppBackgroundWorkPermissionNotGranted()));
        assertEquals("host_app_not_installed", plugin.reasonFor(wrapped(7, new RuStorePushClientException.HostAppNotInstalledException())));
        assertEquals("unknown", plugin.reasonFor(wrapped(8, new RuStorePushClientException.UnauthorizedException())));

        RuntimeException first = new RuntimeException("first");
        RuntimeException second = new RuntimeException("second", first);
        first.initCause(second);
        assertEquals("unknown", plugin.reasonFor(first));
        assertEquals("unknown", plugin.reasonFor(null));
    }

    private static Throwable wrapped(int levels, Throwable cause) {
        Throwable result = cause;
        for (int level = 0; level < levels; level++) result = new RuntimeException(result);
        return result;
    }

    @Test
    public void describeNamesTheClassAndCutsLongMessages() {
        assertEquals("", RustorePushPlugin.describe(null));
        assertEquals("IllegalStateException", RustorePushPlugin.describe(new IllegalStateException("")));
        String described = RustorePushPlugin.describe(new IllegalStateException("x".repeat(350)));
        assertEquals(300, described.length());
        assertTrue(described.startsWith("IllegalStateException: xxx"));
    }
}
