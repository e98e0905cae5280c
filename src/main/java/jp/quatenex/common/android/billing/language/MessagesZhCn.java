/*
 * Supplies the Simplified Chinese texts for the Messages interface. Each status-code getter either
 * returns its own fixed string or delegates to one of five shared helpers: getErrorTryAgain,
 * getErrorNetwork, getCheckOrderList, getPurchaseFailed and getPurchaseCanceled. Because of that
 * delegation, editing one helper changes the text for every code routed to it. A few codes get an
 * empty string instead.
 */
package jp.quatenex.common.android.billing.language;

class MessagesZhCn implements Messages {

	public String getPurchasing() {
		return "交易中…";
	}

	public String getPurchaseSuccess() {
		return "交易成功";
	}

	/**
	 * Codes 101, 122, 199, 201 and 299 all return getErrorTryAgain, so they share a single
	 * message.
	 */
	public String getError101() {
		return getErrorTryAgain();
	}

	public String getError102() {
		return "每次只能购买一种商品。";
	}

	public String getError121() {
		return "Android市场应用无法正常运行。请检查应用。";
	}

	public String getError122() {
		return getErrorTryAgain();
	}

	/**
	 * Codes 191 and 291 share getErrorNetwork. Code 491 has its own text instead.
	 */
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
	 * Codes 202, 402 and 599 return an empty string, not null, so a caller receives no visible
	 * text for them.
	 */
	public String getError202() {
		return "";
	}

	public String getError291() {
		return getErrorNetwork();
	}

	public String getError292() {
		return "服务器发生错误，请稍后再试。";
	}

	public String getError293() {
		return "购买商品需要登陆。";
	}

	public String getError299() {
		return getErrorTryAgain();
	}

	/**
	 * Codes 301 and 442 map to getPurchaseFailed. Codes 302 and 443 map to getPurchaseCanceled.
	 */
	public String getError301() {
		return getPurchaseFailed();
	}

	public String getError302() {
		return getPurchaseCanceled();
	}

	/**
	 * Codes 399, 401, 492, 493 and 499 all reuse getCheckOrderList.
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

	public String getError491() {
		// The "\r\n" splits the message into two lines, as in getCheckOrderList and
		// getRestoreFail.
		return "请检查网络连接。\r\n交易记录中若出现您未曾购买过的商品，请查询帮助。";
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
		return "无法连接网络。请检查网络连接。";
	}
	
	public String getErrorTryAgain() {
		return "发生错误，请重试。";
	}

	public String getCheckOrderList() {
		return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。";
	}
	
	public String getPurchaseFailed() {
		return "未完成结算，请重试。";
	}
	
	public String getPurchaseCanceled() {
		return "成功取消购买。";
	}

	public String getRestoreProgress() {
		return "正在恢复购买记录";
	}

	public String getRestoreSuccess() {
		return "购买记录已恢复。";
	}

	public String getRestoreFail() {
		return "购买记录无法恢复。\r\n请稍后再试。";
	}

	public String getSubscriptionValidationFail() {
		return "确认订阅权限失败。请稍候重试一次。";
	}

	public String getSubscriptionNotExist() {
		return "尚未订阅任何商品。";
	}
}
