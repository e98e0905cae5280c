/*
 * Holds what is needed to confirm a Google purchase. It adds a product id, a purchase token, a
 * consumable flag and a store order id to the URL, order, user, signed data, signature, pg and IAB
 * version fields inherited from ConfirmInfo. The shorter constructor delegates to the full one
 * with an empty store order id.
 */
package jp.quatenex.common.android.billing.google.model;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.model.ConfirmInfo;

public class ConfirmInfoGoogleV3 extends ConfirmInfo {

	public String productId;
	
	public String purchaseToken;
	
	public boolean consumable;
	
	public String storeOrderId;
	
    /**
     * No constructor sets this, so it stays false unless a caller assigns the public field
     * directly.
     */
    public boolean virtualConfirm = false;

	public ConfirmInfoGoogleV3(String url, String nhnOrderId, String userId,
			String signedData, String signature, PG pg, String iabVersion, String productId, String purchaseToken, boolean consumable, String storeOrderId) {
		super(url, nhnOrderId, userId, signedData, signature, pg, iabVersion);
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.consumable = consumable;
		this.storeOrderId = storeOrderId;
	}

	/**
	 * Passes "" for storeOrderId, so objects built this way hold an empty string there rather than
	 * null.
	 */
	public ConfirmInfoGoogleV3(String url, String nhnOrderId, String userId,
			String signedData, String signature, PG pg, String iabVersion, String productId, String purchaseToken, boolean consumable) {
		this(url, nhnOrderId, userId, signedData, signature, pg, iabVersion, productId, purchaseToken, consumable, "");
	}
	
	public void toJson() {

	}

	@Override
	public String toString() {
		// Lists the subclass fields first, then the inherited ones; virtualConfirm is not
		// included.
		return "ConfirmInfoGoogleV3 [productId=" + productId
				+ ", purchaseToken=" + purchaseToken + ", consumable="
				+ consumable + ", storeOrderId=" + storeOrderId + ", url="
				+ url + ", nhnOrderId=" + nhnOrderId + ", userId=" + userId
				+ ", signedData=" + signedData + ", signature=" + signature
				+ ", pg=" + pg + ", iabVersion=" + iabVersion + "]";
	}
	
	
	
}
