/* Stand-in for the RuStore SDK (no registry serves it): only the members this app calls. */
package ru.rustore.sdk.core.exception;

public class RuStoreNotInstalledException extends RuStoreException {
}
