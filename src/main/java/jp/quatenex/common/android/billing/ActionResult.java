/*
 * Holds a billing outcome in public fields. The constructor used sets which case applies.
 */
package jp.quatenex.common.android.billing;

/**
 * Outcome of a billing action: success with the caller's return parameter, or failure with an error.
 */
public class ActionResult {

	public boolean result = false;
	public String returnParam = "";
	public BillingError error;

	public ActionResult() {
	}

	/**
	 * Only this constructor sets result to true.
	 */
	public ActionResult(String returnParam) {
		this.result = true;
		this.returnParam = returnParam;
	}

	/**
	 * result stays false and returnParam stays "".
	 */
	public ActionResult(BillingError error) {
		this.error = error;
	}
}
