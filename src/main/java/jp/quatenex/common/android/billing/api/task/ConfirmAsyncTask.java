/*
 * Confirms one purchase off the main thread, repeating the call while the server marks the result
 * retriable, and hands the final result to BillingManager.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

public class ConfirmAsyncTask extends AsyncTask<Void, Void, ConfirmResult> {
	protected ConfirmInfo ci = null;
	
	public ConfirmAsyncTask(ConfirmInfo ci) {
		this.ci = ci;
	}
	
	@Override
	protected ConfirmResult doInBackground(Void... params) {
		ConfirmResult result = null;
		if(ci.pg == PG.GOOGLE && (StringUtils.isEmpty(ci.signature) || StringUtils.isEmpty(ci.signedData))) {/* Google Play에서 confirm전에 필요한 값이 null이면 confirm 호출을 하지 않는다*/
			result = new ConfirmResult(ci.nhnOrderId);
			result.status = BillingError.STATUS_UNEXPECTED;
			result.message = "signature_signedData_Error";
		}else{
			result = new ConfirmAPIImpl().confirmPurchase(ci);
			// With intervals of 1000, 1500 and 2000 ms there are at most four confirm calls and
			// 4.5 seconds of waiting. The loop stops as soon as a result has retry set to false.
			for (long interval : RETRY_INTERVAL) {
				if (!result.retry) {
					break;
				}
				
				// An interrupted sleep is ignored, and the next attempt runs at once.
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
				}
				result = new ConfirmAPIImpl().confirmPurchase(ci);
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute (ConfirmResult result){
		// onPostExecute runs on the UI thread. A null result is replaced by one carrying only the
		// order id, so the manager always receives a non-null result.
		if (result == null) {
			result = new ConfirmResult(ci.nhnOrderId);
		}
		BillingManager.getInstance().onCompleteConfirm(ci, result);
		super.onPostExecute(result);
	}
	
	private static final long[] RETRY_INTERVAL = {1 * 1000, 1500, 2 * 1000};
}
