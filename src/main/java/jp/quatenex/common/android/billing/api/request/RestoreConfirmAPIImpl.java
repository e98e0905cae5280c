/*
 * Sends a batch of restore receipts to a confirm URL and reads back the common result fields plus,
 * on success, the products the server reports. confirmRestore builds the request with
 * ParameterUtil, posts it through the inherited executeAPICall and parses the JSON reply.
 * getProductArray turns the "products" array into RestoreProduct objects. A JSON error in either
 * the top-level reply or a single product lands in the same catch and marks the whole result
 * STATUS_UNEXPECTED.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpAPICaller;
import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreConfirmAPIImpl extends HttpAPICaller implements RestoreConfirmAPI {
  public static BillingLog log = new BillingLog("billing");
  
  @Override
  public RestoreConfirmResult confirmRestore(String confirmUrl, RestoreReceipt restoreReceipt) {
    log.debug("confirmRestore url : " + confirmUrl);
    RestoreConfirmResult result = new RestoreConfirmResult();
    ArrayList<NameValuePair> param = ParameterUtil.makeRestoreConfirmListParam(restoreReceipt);
    
    try {
      HttpAPICallResult httpResult = executeAPICall(confirmUrl, param);
      if(httpResult.status == 0 && httpResult.responseBody != null) {
        String responseBody = httpResult.responseBody;
        log.debug("confirmRestore response:" + responseBody);
        
        JSONObject jsons = new JSONObject(responseBody);
        result.status = jsons.getInt("status");
        result.message = jsons.optString("msg", "");
        result.errorCode = jsons.optString("errorCode", "");
        result.returnParam = jsons.optString("returnParam", "");
        result.level = jsons.optString("level", "");
        result.retry = jsons.optBoolean("retriable", false);
        
        // Products are read only when the status just parsed counts as success; a failed reply
        // leaves result.products untouched.
        if(result.isSucceed()) {
          // optJSONArray gives null when the key is absent or is not an array, and getProductArray
          // turns that null into an empty list.
          JSONArray jTransactionsArray = jsons.optJSONArray("products");
          result.products = getProductArray(jTransactionsArray);
        }
      } else {
        // A read without a body is 92. A transport failure, which carries no body, copies its
        // status and message.
        if(httpResult.status == 0) {
          result.status = BillingError.STATUS_SERVER;
        }else{
          result.status = httpResult.status;
          result.message = httpResult.message;
        }
      }
      
    }catch(JSONException e){
      log.debug("BillingAPI confirmRestore JSONException", e);
      result.status = BillingError.STATUS_UNEXPECTED;
      result.message = "ClientProtocolException";
    }

    return result;
  }
  
  /**
   * Throws rather than skipping an entry. A product without "productId" or an integer "status"
   * throws here, and confirmRestore then reports STATUS_UNEXPECTED for the whole call even if the
   * top-level status was success.
   */
  private ArrayList<RestoreProduct> getProductArray(JSONArray transactionsArray) throws JSONException {
    ArrayList<RestoreProduct> productArray = new ArrayList<RestoreProduct>();
    if(transactionsArray != null) {
      int count = transactionsArray.length();
      log.debug("getProductArray count:" + count);
      for(int loop  = 0 ; loop < count ; loop++) {
        RestoreProduct product = new RestoreProduct();
        JSONObject jElement = transactionsArray.getJSONObject(loop);
        // These optional fields default to empty strings and a purchaseState of 0; only productId
        // and status are required.
        product.originalStoreOrderNo = jElement.optString("originalStoreOrderNo");
        product.purchaseState = jElement.optInt("purchaseState");
        product.productId = jElement.getString("productId");
        product.status = jElement.getInt("status");
        product.message = jElement.optString("msg");
  
        productArray.add(product);
      }
    }
    
    return productArray;
    
  }
}
