/*
 * Holds the outcome of a purchase restore, built either from a list of restored products or from a
 * BillingError. The result, returnParam and error fields are inherited from ActionResult.
 */
package jp.quatenex.common.android.billing.restore.model;

import java.util.List;

import jp.quatenex.common.android.billing.ActionResult;
import jp.quatenex.common.android.billing.BillingError;

public class RestoreResult extends ActionResult {

	public List<RestoreProduct> products;
	
	public RestoreResult() {
		super();
	}

	/**
	 * The success constructor sets result to true and stores the list and returnParam exactly as
	 * given, with no null check on products.
	 */
	public RestoreResult(List<RestoreProduct> products, String returnParam) {
		super();
		this.result = true;
		this.products = products;
		this.returnParam = returnParam;
	}

	public RestoreResult(BillingError error) {
		super(error);
	}

	@Override
	public String toString() {
		return "RestoreResult [result=" + result + ", products=" + products
				+ ", returnParam=" + returnParam + ", error=" + error + "]";
	}

}
