/*
 * A mutable holder with no logic; price stays a string, and consumable is false until set.
 */
package jp.quatenex.common.android.billing.google.model;

/**
 * The developer payload's fields, as PayloadUtil.separatePayload reads them.
 */
public class DeveloperPayload {
	public String userId;
	public String nhnOrderId;
	public String confirmUrl;
	public String iabVersion;
	public boolean consumable;
	public String productType;
	public String price;
	public String currency;
}
