/*
 * Stand-in for the RuStore SDK (not served by any registry): only the members this app calls.
 */
package ru.rustore.sdk.pushclient.messaging.exception;

import ru.rustore.sdk.core.exception.RuStoreException;

public class RuStorePushClientException extends RuStoreException {
    public RuStorePushClientException(String message) {
        super(message);
    }

    public static class HostAppNotInstalledException extends RuStorePushClientException {
        public HostAppNotInstalledException() {
            super("The push host app is not installed");
        }
    }

    public static class HostAppBackgroundWorkPermissionNotGranted extends RuStorePushClientException {
        public HostAppBackgroundWorkPermissionNotGranted() {
            super("The push host app may not work in the background");
        }
    }

    public static class UnauthorizedException extends RuStorePushClientException {
        public UnauthorizedException() {
            super("The user is not signed in to the push host app");
        }
    }
}
