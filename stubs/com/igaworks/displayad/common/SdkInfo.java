/*
 * Stand-in for the IGAWorks display ad SDK (an ad service, not rebuilt): the version that ad
 * requests report.
 */
package com.igaworks.displayad.common;

public class SdkInfo {
    public static final String VERSION = "stand-in";
}
