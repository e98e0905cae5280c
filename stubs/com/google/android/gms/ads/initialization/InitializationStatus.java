/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): the state handed to the init listener.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
