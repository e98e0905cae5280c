/*
 * Builds the form parameters and JSON bodies sent to the billing server for reservation requests,
 * purchase and restore confirmations, and purchase failure logs. Each request builder writes a
 * fixed set of keys in a fixed order, hard-codes the app store code "GOOGLE" and logs its output
 * at debug level. Caller-supplied maps are appended after the fixed keys. The JSON builders log or
 * swallow their errors and return a value instead of throwing.
 */
package jp.quatenex.common.android.billing.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LanguageTagBuilder;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;
import jp.quatenex.common.android.billing.test.BillingTestConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterUtil {
	/**
	 * This key is shared with SubsConfirmAsynTask: a value stored under it in
	 * ConfirmInfo.additionalInfo is forwarded as a confirm parameter.
	 */
	public static final String CONFIRM_CONFIRM_TYPE = "confirmType";
	public static final String CONFIRM_PRODUCT_TYPE = "productType";
	
	private static final String RESERVE_USER_HASH = "userHash";
	private static final String RESERVE_PRODUCT_ID = "productId";
	private static final String RESERVE_APPSTORE_LOCATION = "location";
	private static final String RESERVE_PG_CODE = "pgCode";
	private static final String RESERVE_LANGUAGE = "language";
	private static final String RESERVE_RETURN_PARAM = "returnParam";
	private static final String RESERVE_RECEIVER = "receiverUserHash";
	private static final String RESERVE_REDIRECT_URL = "redirectUrl";
	private static final String RESERVE_APPSTORE_CODE = "appStoreCode";
	
	public static  BillingLog log  = new BillingLog("billing"); 
	
	@Deprecated
	public static ArrayList<NameValuePair> makeReservationListParam(PurchaseInfo purchaseInfo){
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair(RESERVE_USER_HASH, purchaseInfo.userHash));
		param.add(new BasicNameValuePair(RESERVE_PRODUCT_ID, purchaseInfo.productId));
		param.add(new BasicNameValuePair(RESERVE_APPSTORE_CODE, "GOOGLE"));
		param.add(new BasicNameValuePair(RESERVE_APPSTORE_LOCATION, purchaseInfo.appstoreLocation));
		param.add(new BasicNameValuePair(RESERVE_PG_CODE, purchaseInfo.pg.toString()));
		param.add(new BasicNameValuePair(RESERVE_LANGUAGE, LanguageTagBuilder.build(purchaseInfo.locale)));
		if(purchaseInfo.returnParam.length() > 0) {
			param.add(new BasicNameValuePair(RESERVE_RETURN_PARAM, purchaseInfo.returnParam));
		}
		if(purchaseInfo.receiverUser.length() > 0) {
			param.add(new BasicNameValuePair(RESERVE_RECEIVER, purchaseInfo.receiverUser));
		}
		if(purchaseInfo.redirectUrl.length() > 0) {
			param.add(new BasicNameValuePair(RESERVE_REDIRECT_URL, purchaseInfo.redirectUrl));
		}
		setAddtionalListParam(param, purchaseInfo.apiParam);
		log.debug("makeReservationListParam : "+  param);
		return param;
	}
	
	@Deprecated
	public static JSONObject makeReservationJSonParam(PurchaseInfo purchaseInfo) {
		JSONObject json = new JSONObject();
		// A JSONException stops the filling, and the partly built object is still returned.
		try {
			json.put(RESERVE_USER_HASH, purchaseInfo.userHash);
			json.put(RESERVE_PRODUCT_ID, purchaseInfo.productId);
			json.put(RESERVE_APPSTORE_CODE, "GOOGLE");
			json.put(RESERVE_APPSTORE_LOCATION, purchaseInfo.appstoreLocation);
			json.put(RESERVE_PG_CODE, purchaseInfo.pg.toString());
			json.put(RESERVE_LANGUAGE, LanguageTagBuilder.build(purchaseInfo.locale));
			if(purchaseInfo.returnParam.length() > 0) {
				json.put(RESERVE_RETURN_PARAM, purchaseInfo.returnParam);
			}
			if(purchaseInfo.receiverUser.length() > 0) {
				json.put(RESERVE_RECEIVER, purchaseInfo.receiverUser);
			}
			if(purchaseInfo.redirectUrl.length() > 0) {
				json.put(RESERVE_REDIRECT_URL, purchaseInfo.redirectUrl);
			}
			Iterator<String> iterator = purchaseInfo.apiParam.keySet().iterator();
			for(;iterator.hasNext();) {
				String key = iterator.next();
				json.put(key, purchaseInfo.apiParam.get(key));
			}
		}catch(JSONException e) {
			
		}
		log.debug("makeReservationJSonParam : " + json.toString());
		return json;
	}
	
	/**
	 * Iterates in the map's own order, so the parameter order depends on the Map implementation
	 * passed in.
	 */
	private static void setAddtionalListParam(ArrayList<NameValuePair> param, Map<String, String> params) {
		Iterator<String> iterator = params.keySet().iterator();
		for(;iterator.hasNext();) {
			String key = iterator.next();
			param.add(new BasicNameValuePair(key, params.get(key)));
		}
	}
	
	private static final String CONFIRM_APPSTORE_CODE = "appStoreCode";
	private static final String CONFIRM_USER_HASH = "userHash";
	private static final String CONFIRM_RECEIPT = "receipt";
	private static final String CONFIRM_SIGNATURE = "signature";
	private static final String CONFIRM_PGCODE = "pgCode";
	private static final String CONFIRM_IAB_VERSION = "iabVersion";
	
	/**
	 * Fields are added in a fixed order, and appStoreCode is always "GOOGLE" whatever ci.pg holds;
	 * pg travels separately as pgCode.
	 */
	public static ArrayList<NameValuePair> makePurchaseConfirmListParam(ConfirmInfo ci) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		// The ConfirmInfo userId is sent under the key userHash, and signedData under the key
		// receipt.
		param.add(new BasicNameValuePair(CONFIRM_USER_HASH, ci.userId));
		param.add(new BasicNameValuePair(CONFIRM_APPSTORE_CODE, "GOOGLE"));
		param.add(new BasicNameValuePair(CONFIRM_RECEIPT, ci.signedData));
		param.add(new BasicNameValuePair(CONFIRM_SIGNATURE, ci.signature));
		param.add(new BasicNameValuePair(CONFIRM_PGCODE, ci.pg.toString()));
		param.add(new BasicNameValuePair(CONFIRM_IAB_VERSION, ci.iabVersion));
		// Test configuration can add ignoreReceipt and seller parameters, and both come after the
		// standard fields.
		if (BillingTestConfig.virtualPurchase) {
			param.add(new BasicNameValuePair("ignoreReceipt", "true"));
		}
		if (StringUtils.isNotEmpty(BillingTestConfig.seller)) {
			param.add(new BasicNameValuePair("seller", BillingTestConfig.seller));
		}
		if (ci.additionalInfo.containsKey(ParameterUtil.CONFIRM_CONFIRM_TYPE)) {
			// The stored value is cast to String, so putting anything else under confirmType
			// throws ClassCastException here.
			param.add(new BasicNameValuePair(ParameterUtil.CONFIRM_CONFIRM_TYPE, (String) ci.additionalInfo.get(ParameterUtil.CONFIRM_CONFIRM_TYPE)));
		}
		
		log.debug("makeConfirmListParam param : " + param);
		
		return param;
	}

	private static final String RESTORE_CONFIRM_APPSTORE_CODE = "appStoreCode";
  private static final String RESTORE_CONFIRM_RECEIPT = "receipts";
  private static final String RESTORE_CONFIRM_SIGNATURE = "signatures";
  private static final String RESTORE_CONFIRM_IAB_VERSION = "iabVersion";
	
	/**
	 * Receipts and signatures each travel as one comma-joined string. Only receipts are
	 * URL-encoded, so a comma inside a receipt becomes %2C and cannot be read as a separator.
	 */
	public static ArrayList<NameValuePair> makeRestoreConfirmListParam(RestoreReceipt restoreReceipt){
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair(RESTORE_CONFIRM_APPSTORE_CODE, "GOOGLE"));
		param.add(new BasicNameValuePair(RESTORE_CONFIRM_RECEIPT, makeListToString(restoreReceipt.receipts, true)));
		param.add(new BasicNameValuePair(RESTORE_CONFIRM_SIGNATURE, makeListToString(restoreReceipt.signatures, false)));
    param.add(new BasicNameValuePair(RESTORE_CONFIRM_IAB_VERSION, restoreReceipt.iabVersion));
    
    log.debug("makeRestoreConfirmListParam param : " + param);
    
		return param;
	}
	
	/**
	 * Joins the items with commas, encoding each one in UTF-8 when asked. For example, ["a b",
	 * "c"] with encoding gives "a+b,c".
	 */
	private static String makeListToString(List<String> stringList, boolean encode) {
	  String strings = "";
	  
	  for(String str: stringList) {
	    if(StringUtils.isNotEmpty(strings)) {
	      strings += ",";
	    }
	    if(encode) {
	      try {
          strings += URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
	    }else{
	      strings += str;
	    }
	  }
	  
	  return strings;
	}
	
	private static final String LOG_BUNDLEID = "bundleId";
	private static final String LOG_PURCHASELOGS = "purchaseLogs";
	private static final String LOG_USERHASH = "userHash";
	private static final String LOG_ORDER_ID = "orderId";
	private static final String LOG_RECEIPT = "receipt";
	private static final String LOG_PRODUCT_ID = "productId";
	private static final String LOG_ISSUE_TIME = "issueTime";
	private static final String LOG_STATUS_CODE = "statusCode";
	private static final String LOG_STATUS_MSG = "statusMsg";
	private static final String LOG_CONFIRM_URL = "confirmUrl";
	private static final String LOG_PGCODE = "pgCode";
	private static final String LOG_IAB_VERSION = "iabVersion";
	private static final String LOG_EXTRAS = "extras";
	
	/**
	 * Wraps the failure list with the package name as bundleId and appStoreCode "GOOGLE"; the list
	 * itself becomes the purchaseLogs array.
	 */
	public static JSONObject makeErrorLogJSonParam(String packageName, List<PurchaseFailInfo> purchaseFailInfoList) {
		JSONObject json = new JSONObject();
		try {
			json.put(LOG_BUNDLEID, packageName);
			json.put(CONFIRM_APPSTORE_CODE, "GOOGLE");
			json.put(LOG_PURCHASELOGS, makeFailInfoToJson(purchaseFailInfoList));
		}catch(JSONException e) {
		  log.error("makeErrorLogJSonParam", e);
		}
		log.debug("makeErrorLogJSonParam : " + json.toString());
		return json;
	}
	
	/**
	 * Builds one JSON object per failure entry, in list order. Any exception, including one from a
	 * null list, is logged and ends the loop, leaving only the entries built so far.
	 */
	private static JSONArray makeFailInfoToJson(List<PurchaseFailInfo> purchaseFailInfoList){
		JSONArray purchaseLogArray = new JSONArray();
		try {
			Iterator<PurchaseFailInfo> iterator = purchaseFailInfoList.iterator();
			for(;iterator.hasNext();) {
				PurchaseFailInfo purchaseFailInfo = iterator.next();
				JSONObject json = new JSONObject();
				json.put(LOG_USERHASH, purchaseFailInfo.userHash);
				json.put(LOG_ORDER_ID, purchaseFailInfo.orderId);
				json.put(LOG_RECEIPT, purchaseFailInfo.receipt);
				json.put(LOG_PRODUCT_ID, purchaseFailInfo.productId);
				json.put(LOG_ISSUE_TIME, purchaseFailInfo.issueTime);
				json.put(LOG_STATUS_CODE, purchaseFailInfo.statusCode);
				json.put(LOG_STATUS_MSG, purchaseFailInfo.statusMsg);
				json.put(LOG_CONFIRM_URL, purchaseFailInfo.confirmUrl);
				json.put(LOG_PGCODE, purchaseFailInfo.pgCode);
				json.put(LOG_IAB_VERSION, purchaseFailInfo.iabVersion);
				
				// extras is nested as a JSON object only when it has entries, so an empty or null
				// map leaves the key out.
				if(purchaseFailInfo.extras != null && purchaseFailInfo.extras.size() > 0) {
          json.put(LOG_EXTRAS, new JSONObject(purchaseFailInfo.extras));
        }
				
				purchaseLogArray.put(json);
			}
		}catch(Exception e) {
		  log.error("makeFailInfoToJson", e);
		}
		
		return purchaseLogArray;
	}
	

	
  /**
   * Puts each map entry in its own single-key object, in the map's iteration order. For example,
   * {a=1, b=2} becomes [{"a":"1"},{"b":"2"}].
   */
  private static JSONArray makeExtraInfoToJSon(Map<String, String> extras) {
    JSONArray extraInfoArray = new JSONArray();
    try {
      Iterator<String> iterator = extras.keySet().iterator();
      for (;iterator.hasNext();) {
        String key = iterator.next();
        JSONObject json = new JSONObject();
        json.put(key, extras.get(key));
        extraInfoArray.put(json);
      }
    } catch (Exception e) {
      log.error("makeExtraInfoToJSon", e);
    }
    
    return extraInfoArray;
  }
}
