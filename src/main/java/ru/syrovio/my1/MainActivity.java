/*
 * Bridge activity that, before the bridge starts, drops a deep-link URL already handled by an
 * earlier launch from the start intent, and keeps phones in portrait while tablets may rotate.
 * Orientation is decided again on every configuration change.
 */
package ru.syrovio.my1;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the superclass reads an intent whose URL is already
        // cleared.
        forgetHandledLaunchUrl(savedInstanceState);
        applyOrientation(getResources().getConfiguration());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    private void forgetHandledLaunchUrl(Bundle savedInstanceState) {
        Intent launch = getIntent();
        if (launch == null || launch.getData() == null) return;

        boolean fromHistory = (launch.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        // A saved state means the activity is being recreated, and the history flag means it was
        // reopened from recents; in both cases the URL belongs to an earlier launch.
        if (savedInstanceState != null || fromHistory) {
            // Copies the intent and clears only its data, keeping action, extras and flags.
            setIntent(new Intent(launch).setData(null));
        }
    }

    private void applyOrientation(Configuration configuration) {
        // Example: a phone 411dp wide gets portrait, and a tablet 800dp wide is left unspecified.
        boolean isTablet = configuration.smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
        int desired = isTablet
            ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Skips the request when the orientation already matches.
        if (getRequestedOrientation() != desired) {
            setRequestedOrientation(desired);
        }
    }
}
