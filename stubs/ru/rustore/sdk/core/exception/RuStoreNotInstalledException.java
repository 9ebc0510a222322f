/*
 * Stand-in for the RuStore SDK (not served by any registry): only the members this app calls.
 */
package ru.rustore.sdk.core.exception;

public class RuStoreNotInstalledException extends RuStoreException {
    public RuStoreNotInstalledException() {
        super("RuStore is not installed");
    }
}
