/* Stand-in for the RuStore SDK (no registry serves it): only the members this app calls. */
package ru.rustore.sdk.core.feature.model;

import ru.rustore.sdk.core.exception.RuStoreException;

public abstract class FeatureAvailabilityResult {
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
