/*
 * English texts for the Messages interface, covering the purchase, restore and
 * subscription-validation flows and the numbered error codes. Most error getters delegate to one
 * of five shared messages: try again, network, check order list, purchase failed and purchase
 * canceled. Changing a shared message therefore changes every code mapped to it. Codes 202, 402
 * and 599 return empty strings.
 */
package jp.quatenex.common.android.billing.language;

/**
 * Package-private, so code outside this package gets it only through MessagesFactory.
 */
class MessagesEn implements Messages{

	@Override
	public String getPurchasing() {
		return "Purchasing…";
	}

	@Override
	public String getPurchaseSuccess() {
		return "Purchase Successful!";
	}

	/**
	 * Codes 101, 122, 199, 201 and 299 all return the try-again text.
	 */
	@Override
	public String getError101() {
		return getErrorTryAgain();
	}

	@Override
	public String getError102() {
		return "You can only purchase one item at a time.";
	}

	@Override
	public String getError121() {
		return "An error occurred with the Android Market app. Please check the app and try again.";
	}

	@Override
	public String getError122() {
		return getErrorTryAgain();
	}

	/**
	 * Codes 191 and 291 share the connection-error text.
	 */
	@Override
	public String getError191() {
		return getErrorNetwork();
	}

	@Override
	public String getError199() {
		return getErrorTryAgain();
	}

	@Override
	public String getError201() {
		return getErrorTryAgain();
	}

	@Override
	public String getError202() {
		// Codes 202, 402 and 599 have no text and return an empty string.
		return "";
	}

	@Override
	public String getError291() {
		return getErrorNetwork();
	}

	@Override
	public String getError292() {
		return "Server Error. Please wait a moment and try again.";
	}

	@Override
	public String getError293() {
		return "Please login to make a purchase.";
	}

	@Override
	public String getError299() {
		return getErrorTryAgain();
	}

	/**
	 * Codes 301 and 442 map to the payment-failed text; 302 and 443 map to the cancelled text.
	 */
	@Override
	public String getError301() {
		return getPurchaseFailed();
	}

	@Override
	public String getError302() {
		return getPurchaseCanceled();
	}

	/**
	 * Codes 399, 401, 492, 493 and 499 all send the user to the purchase history text.
	 */
	@Override
	public String getError399() {
		return getCheckOrderList();
	}

	@Override
	public String getError401() {
		return getCheckOrderList();
	}

	@Override
	public String getError402() {
		return "";
	}

	@Override
	public String getError442() {
		return getPurchaseFailed();
	}

	@Override
	public String getError443() {
		return getPurchaseCanceled();
	}

	@Override
	public String getError491() {
		// Code 491 has its own text. Its two sentences are split with \r\n, as in
		// getCheckOrderList and getRestoreFail, while getSubscriptionValidationFail uses \n alone.
		return "Please check your internet connection.\r\nIf you see an item you don't remember purchasing, please contact us through the help page.";
	}

	@Override
	public String getError492() {
		return getCheckOrderList();
	}

	@Override
	public String getError493() {
		return getCheckOrderList();
	}

	@Override
	public String getError499() {
		return getCheckOrderList();
	}

	@Override
	public String getError599() {
		return "";
	}

	@Override
	public String getErrorNetwork() {// 네트웍 문제 발생
		return "Connection Error. Please make sure that you have network connectivity and try again.";
	}

	@Override
	public String getErrorTryAgain() {
		return "An error has occurred. Please wait a moment and try again.";
	}

	@Override
	public String getCheckOrderList() {
		return "Your purchase wasn't completed successfully. Please check your purchase history.\r\nIf you see an item you don't recognize, please contact the help page.";
	}

	@Override
	public String getPurchaseFailed() {
		return "Sorry, the payment couldn't be processed. Please try again.";
	}

	@Override
	public String getPurchaseCanceled() {
		return "Your purchase has been cancelled.";
	}

	/**
	 * ValidateSubsHandler shows this text as its progress message during subscription validation,
	 * not only during restore.
	 */
	@Override
	public String getRestoreProgress() {
		return "Restoring Purchases…";
	}

	@Override
	public String getRestoreSuccess() {
		return "Your purchases have been restored.";
	}

	@Override
	public String getRestoreFail() {
		return "Sorry. Failed to restore purchases.\r\nPlease wait a while before trying again.";
	}
	
	@Override
	public String getSubscriptionValidationFail() {
		return "Failed to validate your subsription.\nPlease wait a while before trying again.";
	}

	@Override
	public String getSubscriptionNotExist() {
		return "You don’t have any subscriptions at this time.";
	}

}
