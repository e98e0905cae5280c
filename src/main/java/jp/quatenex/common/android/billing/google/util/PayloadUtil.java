/*
 * Builds and parses the JSON developer payload string that goes with a Google purchase.
 * makePayload writes a version 2 object that carries userId. makePayloadV3 writes a version 3
 * object without userId but with price and currency. separatePayload reads "ver" and chooses which
 * key set to read into a DeveloperPayload. JSON errors are only logged in all three methods, so
 * callers always get a string or an object back, possibly partly filled.
 */
package jp.quatenex.common.android.billing.google.util;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.GoogleConfig;
import jp.quatenex.common.android.billing.google.model.DeveloperPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadUtil {

	private static BillingLog log = new BillingLog("billing_plugin_google");
    
	/**
	 * These values are written under "ver" and compared in separatePayload; only 3 selects the
	 * version 3 layout when reading.
	 */
	private static final int PAYLOAD_VERSION = 2;
	private static final int PAYLOAD_VERSION3 = 3;
	/**
	 * The writers and the reader share these keys, so renaming one stops separatePayload from
	 * finding that field in payloads built with the old name.
	 */
	private static final String PAYLOAD_API_VERSION = "ver";
	private static final String PAYLOAD_IAB_VERSION = "iabVer";
	private static final String PAYLOAD_USERID = "userId";
	private static final String PAYLOAD_ORDERID = "orderId";
	private static final String PAYLOAD_URL = "url";
	private static final String PAYLOAD_CONSUME = "consume";
	private static final String PAYLOAD_PRODUCT_TYPE = "productType";
	private static final String PAYLOAD_PRODUCT_PRICE = "prc";
	private static final String PAYLOAD_PRODUCT_CURRENCY = "cur";
	
    /**
     * The puts run in order, and a JSONException is only logged, so any keys put before the
     * failing one stay and the partly filled object is still turned into a string and returned.
     */
    public static String makePayload(String userId, String nhnOrderId, String confirmUrl, String iabVersion, boolean consumable, String productType) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(PAYLOAD_API_VERSION, PAYLOAD_VERSION);
			jsonObject.put(PAYLOAD_USERID, userId);
			jsonObject.put(PAYLOAD_ORDERID, nhnOrderId);
			jsonObject.put(PAYLOAD_URL, confirmUrl);
			jsonObject.put(PAYLOAD_IAB_VERSION, iabVersion);
			jsonObject.put(PAYLOAD_CONSUME, consumable);
			jsonObject.put(PAYLOAD_PRODUCT_TYPE, productType);

		} catch (JSONException e) {
			log.error("makePayloadv2 JSONException");
		}
		return jsonObject.toString();
	}
    
    
    /**
     * Compared with makePayload, userId is left out and price and currency are added as strings
     * under "prc" and "cur".
     */
    public static String makePayloadV3(String nhnOrderId, String confirmUrl, String iabVersion, boolean consumable, String productType, String price, String currency) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(PAYLOAD_API_VERSION, PAYLOAD_VERSION3);
			jsonObject.put(PAYLOAD_ORDERID, nhnOrderId);
			jsonObject.put(PAYLOAD_URL, confirmUrl);
			jsonObject.put(PAYLOAD_IAB_VERSION, iabVersion);
			jsonObject.put(PAYLOAD_CONSUME, consumable);
			jsonObject.put(PAYLOAD_PRODUCT_TYPE, productType);
			jsonObject.put(PAYLOAD_PRODUCT_PRICE, price);
			jsonObject.put(PAYLOAD_PRODUCT_CURRENCY, currency);

		} catch (JSONException e) {
			log.error("makePayloadv3 JSONException");
		}
		return jsonObject.toString();
	}
    
	public static DeveloperPayload separatePayload(String payload) {
		DeveloperPayload developerPayload = new DeveloperPayload();
		try {
			// A malformed string throws here, so the catch returns a DeveloperPayload with no
			// fields set from the payload.
			JSONObject jsonObject = new JSONObject(payload);
			// getInt throws when "ver" is missing, so a payload without a version also comes back
			// unfilled.
			int payloadVer = jsonObject.getInt(PAYLOAD_API_VERSION);

			// Any version other than 3, including 2 or an unknown number, is read with the version
			// 2 layout, which requires userId.
			if(PAYLOAD_VERSION3 == payloadVer) {
				// getString throws on a missing key, and fields set before it keep their values;
				// for example, a version 3 payload without "prc" keeps orderId, url, iabVersion,
				// consumable and productType but leaves price and currency unset.
				developerPayload.nhnOrderId = jsonObject.getString(PAYLOAD_ORDERID);
				developerPayload.confirmUrl = jsonObject.getString(PAYLOAD_URL);
				// Missing "iabVer" defaults to "2", and missing "consume" falls back to
				// GoogleConfig.defaultConsumeByGetPurchases.
				developerPayload.iabVersion = jsonObject.optString(PAYLOAD_IAB_VERSION, String.valueOf(PAYLOAD_VERSION));
				developerPayload.consumable = jsonObject.optBoolean(PAYLOAD_CONSUME, GoogleConfig.defaultConsumeByGetPurchases);
				developerPayload.productType = jsonObject.getString(PAYLOAD_PRODUCT_TYPE);
				developerPayload.price = jsonObject.getString(PAYLOAD_PRODUCT_PRICE);
				developerPayload.currency = jsonObject.getString(PAYLOAD_PRODUCT_CURRENCY);
			} else {
				developerPayload.userId = jsonObject.getString(PAYLOAD_USERID);
				developerPayload.nhnOrderId = jsonObject.getString(PAYLOAD_ORDERID);
				developerPayload.confirmUrl = jsonObject.getString(PAYLOAD_URL);
				developerPayload.iabVersion = jsonObject.optString(PAYLOAD_IAB_VERSION, String.valueOf(PAYLOAD_VERSION));
				developerPayload.consumable = jsonObject.optBoolean(PAYLOAD_CONSUME, GoogleConfig.defaultConsumeByGetPurchases);
				developerPayload.productType = jsonObject.getString(PAYLOAD_PRODUCT_TYPE);
			}
		} catch (JSONException e) {
			// The raw payload goes to the debug log before the error, so the failing input can be
			// inspected.
			log.debug("payload : " + payload);
			log.error("separatePayload JSONException");
		}

		return developerPayload;
	}
}
