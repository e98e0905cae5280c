/*
 * Declares one getter for each billing text shown to the user: purchase progress, success, failure
 * and cancel, restore progress and outcome, subscription checks, network and retry prompts, and
 * error texts keyed by the number in the getter's name. Callers choose an error text by picking
 * its getter. Any getter added here must be supplied by every implementation.
 */
package jp.quatenex.common.android.billing.language;

/**
 * Billing texts shown to the user in one language; MessagesFactory hands them out.
 */
public interface Messages {
	String getPurchasing();
	String getPurchaseSuccess();
	String getError101();
	String getError102();
	String getError121();
	String getError122();
	String getError191();
	String getError199();
	String getError201();
	String getError202();
	String getError291();
	String getError292();
	String getError293();
	String getError299();
	String getError301();
	String getError302();
	String getError399();
	String getError401();
	String getError402();
	String getError442();
	String getError443();
	String getError491();
	String getError492();
	String getError493();
	String getError499();
	String getError599();
	String getErrorNetwork();
	String getErrorTryAgain();
	String getCheckOrderList();
	String getPurchaseFailed();
	String getPurchaseCanceled();
	String getRestoreProgress();
	String getRestoreSuccess();
	String getRestoreFail();
	String getSubscriptionValidationFail();
	String getSubscriptionNotExist();
}
