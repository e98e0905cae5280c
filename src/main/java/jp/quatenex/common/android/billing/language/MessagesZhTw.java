/*
 * Supplies the Traditional Chinese texts for the Messages interface. It uses the same
 * code-to-helper routing as the Simplified Chinese set: shared helpers cover try-again, network,
 * order-list, failed-purchase and cancelled-purchase cases. Codes 202, 402 and 599 return empty
 * strings. Any change to the routing should be mirrored across the language sets so that each code
 * means the same thing everywhere.
 */
package jp.quatenex.common.android.billing.language;

class MessagesZhTw implements Messages {

	public String getPurchasing() {
		return "結帳中…";
	}

	public String getPurchaseSuccess() {
		return "結帳成功";
	}

	/**
	 * Codes 101, 122, 199, 201 and 299 all delegate here, so changing getErrorTryAgain changes all
	 * five.
	 */
	public String getError101() {
		return getErrorTryAgain();
	}

	public String getError102() {
		return "您一次僅能購買一項商品";
	}

	public String getError121() {
		return "Market應用程式無法正常執行。請確認該應用程式是否正常。";
	}

	public String getError122() {
		return getErrorTryAgain();
	}

	public String getError191() {
		return getErrorNetwork();
	}

	public String getError199() {
		return getErrorTryAgain();
	}

	public String getError201() {
		return getErrorTryAgain();
	}

	/**
	 * This returns an empty string rather than a message, as do codes 402 and 599.
	 */
	public String getError202() {
		return "";
	}

	public String getError291() {
		return getErrorNetwork();
	}

	public String getError292() {
		return "伺服器發生問題，請稍後再試一次。";
	}

	public String getError293() {
		return "如需購買，請先登入。";
	}

	public String getError299() {
		return getErrorTryAgain();
	}

	public String getError301() {
		return getPurchaseFailed();
	}

	public String getError302() {
		return getPurchaseCanceled();
	}

	/**
	 * Codes 399, 401, 492, 493 and 499 share getCheckOrderList's two-line text.
	 */
	public String getError399() {
		return getCheckOrderList();
	}

	public String getError401() {
		return getCheckOrderList();
	}

	public String getError402() {
		return "";
	}

	public String getError442() {
		return getPurchaseFailed();
	}

	public String getError443() {
		return getPurchaseCanceled();
	}

	/**
	 * This is the only 4xx code with its own wording. Its "\r\n" line break matches the other
	 * multi-line texts.
	 */
	public String getError491() {
		return "請確認網路的連線狀況\r\n若訂單記錄內有您未曾購買的商品，請與我們聯絡。";
	}

	public String getError492() {
		return getCheckOrderList();
	}

	public String getError493() {
		return getCheckOrderList();
	}

	public String getError499() {
		return getCheckOrderList();
	}

	public String getError599() {
		return "";
	}

	public String getErrorNetwork() {
		return "無法連接至伺服器，請確認網路連線狀況。";
	}
	
	public String getErrorTryAgain() {
		return "發生錯誤。請再試一次。";
	}

	public String getCheckOrderList() {
		return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
	}
	
	public String getPurchaseFailed() {
		return "目前無法結帳，請稍後再試。";
	}
	
	public String getPurchaseCanceled() {
		return "您的訂單已取消完畢";
	}

	public String getRestoreProgress() {
		return "正在回復購買記錄";
	}

	public String getRestoreSuccess() {
		return "購買記錄已回復。";
	}

	public String getRestoreFail() {
		return "購買記錄無法回復，\r\n請稍候再試。";
	}

	public String getSubscriptionValidationFail() {
		return "確認訂購權限失敗，請稍候再試。";
	}

	public String getSubscriptionNotExist() {
		return "目前沒有訂購中的商品。";
	}

}
