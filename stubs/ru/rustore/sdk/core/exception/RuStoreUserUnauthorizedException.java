/*
 * Stand-in for the RuStore SDK (not served by any registry): only the members this app calls.
 */
package ru.rustore.sdk.core.exception;

public class RuStoreUserUnauthorizedException extends RuStoreException {
    public RuStoreUserUnauthorizedException() {
        super("The user is not signed in to RuStore");
    }
}
