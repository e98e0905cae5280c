/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): the reward the user earned.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
