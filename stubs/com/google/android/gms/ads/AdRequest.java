/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): one ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** Load failure code when the device has no network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
