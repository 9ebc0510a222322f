/*
 * Stand-in for the RuStore SDK (no registry serves it): only the members this app calls.
 * The service that the push host delivers messages to; delivery by the host is not rebuilt.
 */
package ru.rustore.sdk.pushclient.messaging.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RuStoreMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
