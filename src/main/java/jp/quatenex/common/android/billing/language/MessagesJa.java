/*
 * Japanese texts for the Messages interface, with the same code-to-text mapping as the English
 * set. Error codes 101, 122, 199, 201 and 299 share the try-again text, and 191 and 291 share the
 * network text. Codes 399, 401, 492, 493 and 499 share the purchase-history text. Codes 202, 402
 * and 599 return empty strings.
 */
package jp.quatenex.common.android.billing.language;

/**
 * Package-private; MessagesFactory returns it for the ja flag.
 */
class MessagesJa implements Messages{
	@Override
	public String getPurchasing() {
		return "購入中…";
	}

	@Override
	public String getPurchaseSuccess() {
		return "購入しました。";
	}

	@Override
	public String getError101() {
		return getErrorTryAgain();
	}

	@Override
	public String getError102() {
		return "一度に購入できる商品は1つだけです。";
	}

	@Override
	public String getError121() {
		return "Androidマーケットアプリが正常に実行されませんでした。アプリを確認してください。";
	}

	@Override
	public String getError122() {
		return getErrorTryAgain();
	}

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
		return "";
	}

	@Override
	public String getError291() {
		return getErrorNetwork();
	}

	@Override
	public String getError292() {
		return "サーバーエラーが発生しました。しばらくしてからもう一度お試しください。";
	}

	// 로그인되지 않은 유저
	@Override
	public String getError293() {
		return "購入するためにはログインが必要です。";
	}

	@Override
	public String getError299() {
		return getErrorTryAgain();
	}

	/**
	 * 301 and 442 use the payment-failed text, and 302 and 443 the cancelled text, as in English.
	 */
	@Override
	public String getError301() {
		return getPurchaseFailed();
	}

	@Override
	public String getError302() {
		return getPurchaseCanceled();
	}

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

	/**
	 * Code 491 has its own two-line text joined with \r\n rather than a shared message.
	 */
	@Override
	public String getError491() {
		return "インターネット接続を確認してください。\r\n購入履歴に覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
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

	// 네트웍 문제 발생
	@Override
	public String getErrorNetwork() {
		return "サーバーへ接続が出来ません。インターネット接続を確認してください。";
	}

	// 알수 없는 오류 발생 시 문구
	@Override
	public String getErrorTryAgain() {
		return "エラーが発生しました。もう一度お試しください。";
	}

	@Override
	public String getCheckOrderList() {
		return "購入が正常に完了しませんでした。購入履歴をご確認ください。\r\n覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
	}

	@Override
	public String getPurchaseFailed() {
		return "決済ができませんでした。もう一度お試しください。";
	}

	// 결제 취소
	@Override
	public String getPurchaseCanceled() {
		return "購入がキャンセルされました。";
	}

	/**
	 * Also shown as the progress message by ValidateSubsHandler during subscription validation.
	 */
	@Override
	public String getRestoreProgress() {
		return "購入履歴を復元中…";
	}

	@Override
	public String getRestoreSuccess() {
		return "購入履歴が復元されました。";
	}
	
	@Override
	public String getRestoreFail() {
		return "購入履歴の復元に失敗しました。\r\nしばらく経ってからもう一度お試しください。";
	}
	
	/**
	 * Unlike the English text, this one keeps both sentences on one line with no line break.
	 */
	@Override
	public String getSubscriptionValidationFail() {
		return "購読権限の確認に失敗しました。しばらくしてからもう一度お試しください。";
	}
	
	@Override
	public String getSubscriptionNotExist() {
		return "購読中の商品がありません。";
	}
}
