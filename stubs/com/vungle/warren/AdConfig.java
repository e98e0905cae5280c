/*
 * Stand-in for the Vungle SDK (an ad service, not rebuilt): play options, defaults only.
 */
package com.vungle.warren;

public class AdConfig {
}
