package jp.quatenex.common.android.billing.google;

/**
 * Settings of the Google billing plugin.
 */
public class GoogleConfig {
	/** Whether a purchase whose payload has no consume flag is consumed, as PurchaseInfo.consumable is by default. */
	public static boolean defaultConsumeByGetPurchases = true;
}
