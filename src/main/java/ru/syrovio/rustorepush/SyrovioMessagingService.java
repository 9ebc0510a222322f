/*
 * Inherits all push message handling unchanged from the SDK's messaging service.
 */
package ru.syrovio.rustorepush;

import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService;

public class SyrovioMessagingService extends RuStoreMessagingService {
}
