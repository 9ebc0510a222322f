/*
 * Stand-in for the RuStore SDK (not served by any registry): only the members this app calls.
 */
package ru.rustore.sdk.core.feature.model;

import ru.rustore.sdk.core.exception.RuStoreException;

public abstract class FeatureAvailabilityResult {
    private FeatureAvailabilityResult() {}

    public static final class Available extends FeatureAvailabilityResult {
    }

    public static final class Unavailable extends FeatureAvailabilityResult {
        private final RuStoreException cause;

        public Unavailable(RuStoreException cause) {
            this.cause = cause;
        }

        public RuStoreException getCause() {
            return cause;
        }
    }
}
