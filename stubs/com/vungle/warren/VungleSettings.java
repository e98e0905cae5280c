/*
 * Stand-in for the Vungle SDK (an ad service, not rebuilt): init settings.
 */
package com.vungle.warren;

public class VungleSettings {

    public static class Builder {
        /**
         * Every setting is ignored in this stub, unlike the Vungle SDK.
         */
        public Builder setMinimumSpaceForAd(long bytes) {
            return this;
        }

        public Builder setMinimumSpaceForInit(long bytes) {
            return this;
        }

        public Builder setAndroidIdOptOut(boolean optOut) {
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
