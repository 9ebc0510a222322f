/* Stand-in for the RuStore SDK (no registry serves it): only the members this app calls. */
package ru.rustore.sdk.pushclient.messaging.exception;

import ru.rustore.sdk.core.exception.RuStoreException;

public class RuStorePushClientException extends RuStoreException {
    public static class HostAppNotInstalledException extends RuStorePushClientException {
    }

    public static class HostAppBackgroundWorkPermissionNotGranted extends RuStorePushClientException {
    }

    public static class UnauthorizedException extends RuStorePushClientException {
    }
}
