/*
 * Stand-in for the Vungle SDK (an ad service, not rebuilt): an SDK error with its code.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int NO_SERVE = 1;
    public static final int VUNGLE_NOT_INTIALIZED = 9;
    public static final int AD_UNABLE_TO_PLAY = 10;
    public static final int NETWORK_ERROR = 11;

    public VungleException(int code) {
        super("Vungle error " + code);
    }
}
