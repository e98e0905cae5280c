/*
 * Runs one subscription validation as a template that subclasses extend. validation() stores the
 * context, listener and request, then calls the subclass's onStartValidate. confirm either starts
 * a SubsConfirmAsynTask bound to this action or fails at once, and onSuccess and onFail wrap their
 * outcome and pass it to onFinish. onFinish runs onPostValidate, puts a localized message on any
 * failure, and hands the result to the listener.
 */
package jp.quatenex.common.android.billing.subscription;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.task.SubsConfirmAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionReceipt;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

public abstract class SubscriptionValidationAction {
	private static BillingLog log = new BillingLog("billing");
	
	public SubscriptionValidationRequest request;
	protected Context context;
	
	private ValidationActionListener listener = null;
	
	public void validation(Context context, ValidationActionListener listener, SubscriptionValidationRequest request) {
		this.context = context;
		this.listener = listener;
		this.request = request;
		this.onStartValidate();
	}
	
	protected void confirm(SubscriptionReceipt receipt) {
		log.debug("Subscription Validation confirm stage ");
		// A null receipt fails synchronously with STATUS_SUBS_NOT_EXIST and starts no task.
		if(receipt != null) {
			SubsConfirmAsynTask task = new SubsConfirmAsynTask(this, receipt);
			task.execute();
		} else {
			this.onFail(BillingError.STEP_SUBS_VALIDATION, BillingError.STATUS_SUBS_NOT_EXIST, "subscription is not exist");
		}
	}

	public void onSuccess(ConfirmResult confirmResult) {
		this.onFinish(new SubscriptionValidationResult(confirmResult));
	}

	public void onFail(int stepCode, int statusCode, String message) {
		BillingError error = new BillingError(stepCode, statusCode, message);
		this.onFinish(new SubscriptionValidationResult(error));
	}

	/**
	 * This overload builds the error from a reason key and value instead of a single message.
	 */
	public void onFail(int stepCode, int statusCode, String reasonKey,
			String reasonValue) {
		BillingError error = new BillingError(stepCode, statusCode, reasonKey,
				reasonValue);
		this.onFinish(new SubscriptionValidationResult(error));
	}

	protected void onFinish(SubscriptionValidationResult result) {
		// onPostValidate runs before the listener is notified, even when no listener is set.
		this.onPostValidate();
		// Only failures get a message, and this branch reads result.error, so a failed result must
		// carry a BillingError.
		if(result.result == false) {
			// The code-based text overwrites any statusMessage already on the error.
			result.error.statusMessage = getErrorMessage(result.error);
		}

		// With no listener, the result is logged and then dropped.
		if(listener == null) {
			log.error("SubscriptionValidationAction onFinish listener null");
		} else {
			listener.onFinishValidation(result);
		}
	}

	protected abstract void onStartValidate();
	protected abstract void onPostValidate();
	
	protected String getErrorMessage(BillingError error) {
		// This reads request.locale, so validation() must have set request before any failure
		// reaches onFinish.
		Messages messages = MessagesFactory.getMessages(LocaleFlag.getInstance(request.locale));
		String message = null;

		// Only statuses 121, 491 and 602 get specific text. Status 491 uses getErrorNetwork rather
		// than getError491. Any other status falls to the default, so for example 292 yields
		// getSubscriptionValidationFail rather than getError292.
		switch (error.status) {
		case 121:
			message = messages.getError121();
			break;
		case 491:
			message = messages.getErrorNetwork();
			break;
		case 602:
			message = messages.getSubscriptionNotExist();
			break;
		default:
			message = messages.getSubscriptionValidationFail();
			break;
		}
		
		return message;
	}

	public static interface ValidationActionListener {
		public void onFinishValidation(SubscriptionValidationResult result);
	}	
}
