/*
 * Posts one purchase receipt to the confirm URL carried in the ConfirmInfo and turns the reply
 * into a ConfirmResult keyed by the order id. The request fields come from ParameterUtil, and the
 * HTTP round trip comes from the inherited executeAPICall. The JSON body then fills in status,
 * message, error code, return parameter, level and the retry flag.
 */
package jp.quatenex.common.android.billing.api.request;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.request.helper.HttpAPICallResult;
import jp.quatenex.common.android.billing.api.request.helper.HttpAPICaller;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAPIImpl extends HttpAPICaller implements ConfirmAPI {
	public static BillingLog log = new BillingLog("billing");
	
	@Override
	public ConfirmResult confirmPurchase(ConfirmInfo ci) {
		log.debug("confirmPurchase url : " + ci.url);
		ConfirmResult confirmResult = new ConfirmResult(ci.nhnOrderId);
		ArrayList<NameValuePair> param = ParameterUtil.makePurchaseConfirmListParam(ci);
		try {
			HttpAPICallResult httpResult = executeAPICall(ci.url, param);
			if(httpResult.status == 0 && httpResult.responseBody != null) {
  			String responseBody = httpResult.responseBody;
  			log.debug("confirmPurchase response:" + responseBody);
  			
  			JSONObject jsons = new JSONObject(responseBody);
  			confirmResult.status = jsons.getInt("status");
  			confirmResult.message = jsons.optString("msg", "");
  			confirmResult.errorCode = jsons.optString("errorCode", "");
  			confirmResult.returnParam = jsons.optString("returnParam", "");
  			confirmResult.level = jsons.optString("level", "");
  			// ConfirmAsyncTask reads this flag to decide whether to call again, so a server that
  			// omits "retriable" gets exactly one attempt.
  			confirmResult.retry = jsons.optBoolean("retriable", false);
			} else {
			  // A read without a body is 92. A transport failure, which carries no body, passes its
			  // status and message through.
			  if(httpResult.status == 0) {
			    confirmResult.status = BillingError.STATUS_SERVER;
			  } else {
			    confirmResult.status = httpResult.status;
			    confirmResult.message = httpResult.message;
			  }
			}
		} catch (JSONException e) {
			log.debug("BillingAPI confirmPurchase JSONException", e);
			confirmResult.status = BillingError.STATUS_UNEXPECTED;
			confirmResult.message = "ClientProtocolException";
		} 
		return confirmResult;
	}
}
