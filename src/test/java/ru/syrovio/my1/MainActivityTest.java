package ru.syrovio.my1;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsTheBridgeWithThePlugin() throws Exception {
        MainActivity activity = Device.launch(null).get();
        assertNotNull(activity.getBridge().getWebView());
        assertNotNull(activity.getBridge().getPlugin("RustorePush"));
    }
}
