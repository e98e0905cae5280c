/*
 * Wraps the outcome of a subscription validation as an ActionResult, built from a return parameter
 * or a billing error.
 */
package jp.quatenex.common.android.billing.subscription.model;

import jp.quatenex.common.android.billing.ActionResult;
import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.model.ConfirmResult;

public class SubscriptionValidationResult extends ActionResult{
	
	public SubscriptionValidationResult(String returnParam) {
		super(returnParam);
	}
	
	public SubscriptionValidationResult(ConfirmResult result){
	}

	public SubscriptionValidationResult(BillingError error){
		super(error);
	}

	/**
	 * Reads the result, returnParam and error fields inherited from ActionResult.
	 */
	@Override
	public String toString() {
		return "RestoreResult [result=" + result + ", returnParam="
				+ returnParam + ", error=" + error + "]";
	}

}
