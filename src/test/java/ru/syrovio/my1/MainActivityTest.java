/*
 * Robolectric tests that launch MainActivity through Start.launch and check what it does from the
 * outside. They check that the Capacitor bridge holds the RustorePush plugin, that phones stay in
 * portrait while a configuration with a smallest width of 600dp lifts the lock, that a deep link
 * survives only a first launch, and that the manifest routes the RuStore messaging action to
 * SyrovioMessagingService.
 */
package ru.syrovio.my1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.syrovio.rustorepush.SyrovioMessagingService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A custom-scheme link used as the intent data in the launch tests.
     */
    private static final Uri LINK = Uri.parse("ru.syrovio.my1://open");

    @Test
    public void startsTheBridgeWithThePlugin() throws Exception {
        // Start.launch(null) builds the activity with no intent; the assertion fails if nothing is
        // registered under the id "RustorePush".
        assertNotNull(Start.launch(null).get().getBridge().getPlugin("RustorePush"));
    }

    @Test
    public void keepsPhonesInPortraitAndFreesTabletsOnAConfigurationChange() throws Exception {
        ActivityController<MainActivity> controller = Start.launch(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        // Copies the live configuration and changes only the smallest width, so the only change
        // the activity sees is the move to tablet size.
        Configuration tablet = new Configuration(controller.get().getResources().getConfiguration());
        tablet.smallestScreenWidthDp = 600;
        controller.configurationChange(tablet);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, controller.get().getRequestedOrientation());
    }

    @Test
    public void keepsTheLaunchUrlOnlyOnAFirstLaunch() throws Exception {
        ActivityController<MainActivity> controller = Start.launch(new Intent(Intent.ACTION_VIEW, LINK));
        assertEquals(LINK, controller.get().getIntent().getData());
        // recreate() rebuilds the activity from the same task, and the rebuilt activity must
        // report no data so the link is not handled twice.
        assertNull(controller.recreate().get().getIntent().getData());
        // The system adds this flag when the app is reopened from recent apps, where the stored
        // intent still carries the old link.
        Intent fromHistory = new Intent(Intent.ACTION_VIEW, LINK).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        assertNull(Robolectric.buildActivity(MainActivity.class, fromHistory).setup().get().getIntent().getData());
    }

    @Test
    public void declaresAndStartsTheMessagingService() {
        Intent event = new Intent("ru.rustore.sdk.pushclient.MESSAGING_EVENT").setPackage("ru.syrovio.my1");
        // resolveService matches against the merged manifest, and setPackage limits the match to
        // this app; with no matching declaration the result is null and the test fails at
        // .serviceInfo.
        ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo;
        assertEquals(SyrovioMessagingService.class.getName(), info.name);
        // create() runs the service's onCreate, so a crash there fails this test.
        assertNotNull(Robolectric.buildService(SyrovioMessagingService.class).create().get());
    }
}
