/*
 * Stand-in for the RuStore SDK (not served by any registry): only the members this app calls.
 */
package ru.rustore.sdk.core.exception;

public class RuStoreException extends RuntimeException {
    public RuStoreException(String message) {
        super(message);
    }
}
