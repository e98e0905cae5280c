/*
 * Holds the inputs of one purchase request: store, user, product, locale for error messages, extra
 * API parameters and a value passed back in the result. clone makes the copy that InAppBilling
 * works on.
 */
package jp.quatenex.common.android.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.billing.model.ProductType;

public class PurchaseInfo {
	public PG pg = PG.DEFAULT;
	public String userHash = "";
	public String productId = "";
	public Locale locale; //errorMessage 언어 설정용
	public String returnParam = "";
	
	/**
	 * Final map, so extra parameters are added through addApiParam; a repeated key replaces the
	 * earlier value.
	 */
	public final Map<String, String> apiParam = new HashMap<String, String>();
	public boolean consumable = true;
	public ProductType productType = ProductType.INAPP;
	
	public String redirectUrl = "";
	
	@Deprecated
	public String receiverUser = "";
	
	public String shopHandlerParam = "";
	
	@Deprecated
	public String appstoreLocation = "";

    public List<String> oldSkus;
	
	public void addApiParam(String key, String value){
		this.apiParam.put(key, value);
	}
	
	@Override
	public PurchaseInfo clone(){
		// Copies field by field; the apiParam entries go into the new object's own map, and the
		// deprecated receiverUser and appstoreLocation are not copied, so they stay empty in the
		// copy.
		PurchaseInfo info = new PurchaseInfo();
		info.pg = this.pg;
		info.userHash = this.userHash;
		info.productId = this.productId;
		info.locale = this.locale;
		info.consumable = this.consumable;
		info.productType = this.productType;
		info.redirectUrl = this.redirectUrl;
		info.shopHandlerParam = this.shopHandlerParam;
		info.returnParam = this.returnParam;
        // An empty oldSkus list is copied as null, while a non-empty one gets a new list.
        if (this.oldSkus != null && !this.oldSkus.isEmpty()) {
            info.oldSkus = new ArrayList<String>(this.oldSkus);
        }

		for(Map.Entry<String, String> entry : this.apiParam.entrySet()){
			info.addApiParam(entry.getKey(), entry.getValue());
		}
		
		return info;
	}
	
	@Override
	public String toString(){
		return "PurchaseInfo " + 
				"[pg=" + pg +
				", userHash=" + userHash + 
				", productId=" + productId +
                ", locale=" + locale +
                ", returnParam=" + returnParam +
                ", apiParam=" + apiParam +
                ", consumable=" + consumable +
				", redirectUrl=" + redirectUrl +
				", receiverUser=" + receiverUser + 
				", shopHandlerParam=" + shopHandlerParam + 
				", appstoreLocation=" + appstoreLocation +
                ", oldSkus=" + oldSkus + "]";
	}
}
