/*
 * Runs one subscription validation for a caller. execute posts a task that looks up the validation
 * action from the plugin of the request's pg. The task may show a localized progress message and
 * then starts validation with an inner listener. Both the missing-action error and the listener's
 * result pass through onFinish. onFinish stops progress, replaces a null result with an unexpected
 * error, hands the result to the caller's listener and disposes the handler.
 */
package jp.quatenex.common.android.billing.handler;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.control.BillingManagerPlugin;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationListener;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

public class ValidateSubsHandler extends BillingHandler {
	public static BillingLog log = new BillingLog("billing");
		
	SubscriptionValidationListener listener;
	SubscriptionValidationRequest subscriptionValidationRequest;
	
	public ValidateSubsHandler(Context context, SubscriptionValidationListener listener, SubscriptionValidationRequest subscriptionValidationRequest) {
		super(context);
		this.listener = listener;
		this.subscriptionValidationRequest = subscriptionValidationRequest;
	}

	@Override
	public void execute() {
		// The lookup and validation run inside the Runnable given to post, so nothing starts until
		// that task runs.
		post(new Runnable() {

			@Override
			public void run() {
				BillingManagerPlugin billingManagerPlugin = subscriptionValidationRequest.pg.getPlugin();
				SubscriptionValidationAction subscriptionValidationAction = billingManagerPlugin.getSubscriptionValidationAction();
				
				// When the plugin offers no validation action, a STEP_PREPARE /
				// STATUS_PREPARE_INVALID error naming the pg is reported straight away, without
				// showing progress.
				if(subscriptionValidationAction == null) {
					log.debug("subscriptionValidationAction null");
					BillingError error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, subscriptionValidationRequest.pg +" Subscription Action error");
					onFinish(new SubscriptionValidationResult(error));
				} else {
					
					if(subscriptionValidationRequest.progress) {
						// The request's locale picks the text through LocaleFlag and
						// MessagesFactory, which falls back to English for a null or unlisted
						// flag; the restore-progress message is the one shown here.
						Messages messages = MessagesFactory.getMessages(LocaleFlag.getInstance(subscriptionValidationRequest.locale));
						startProgress(context, messages.getRestoreProgress());
					} else {
						log.debug("progress not use");
					}
					
					// The new listener routes the action's callback back to onFinish on this
					// handler.
					subscriptionValidationAction.validation(context, new BillingRestoreListener(), subscriptionValidationRequest);
					
				}
			}
			
		});
	}
	
	/**
	 * Reached from both the missing-action path and the listener; stopProgress runs even when no
	 * progress was started.
	 */
	private void onFinish(SubscriptionValidationResult subscriptionValidationResult) {
		log.debug("Subs Validation Handler onFinish");
		stopProgress();
		
		// A null result is turned into a STEP_UNKNOWN / STATUS_UNEXPECTED error, so the caller's
		// listener never receives null.
		if(subscriptionValidationResult == null) {
			BillingError error = new BillingError(BillingError.STEP_UNKNOWN, BillingError.STATUS_UNEXPECTED, "ValidationResult_null");
			subscriptionValidationResult = new SubscriptionValidationResult(error);
            
		}

		listener.onValidationResult(subscriptionValidationResult);
		// dispose runs only after the listener has been given the result.
		dispose();
	}
	
	/**
	 * Non-static inner class, so its callback can reach the enclosing handler's onFinish.
	 */
	public class BillingRestoreListener implements SubscriptionValidationAction.ValidationActionListener {

		@Override
		public void onFinishValidation(
				SubscriptionValidationResult subscriptionValidationResult) {
			onFinish(subscriptionValidationResult);
		}
		
	}
	
}
