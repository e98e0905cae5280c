/*
 * Static entry point for game billing: initBilling must run first to fetch the shared
 * BillingManager, shop handlers are then registered by name, and purchases, restores and
 * subscription checks are handed to the manager. Each request method throws when its callback is
 * null and, when the manager is missing, reports a prepare-step error with reason "initialize"
 * through the callback instead of throwing, so callers receive one result either way.
 */
package jp.quatenex.common.android.billing;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.log.BillingLogManager;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationListener;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

//게임빌링을 이용하기위해 사용할 메소드 모음
public class InAppBilling {

	/**
	 * Shared by every static method; it stays null until initBilling runs, and each entry point
	 * checks it before use.
	 */
	protected static BillingManager billMgr = null;
	private static BillingLog log = new BillingLog("billing");

	/**
	 * 게임빌링 초기화 메소드. 게임빌링패키지 내 한번 호출하면 됨.
	 * @param context
	 */
	public static void initBilling(Context context) {
		billMgr = BillingManager.getInstance();
		
		// The application context is handed over so the manager gets a context that outlives any
		// activity passed in.
		billMgr.initBilling(context.getApplicationContext());
	}
	
	/**
	 * 실패로그 쌓기.
	 */
	public static void setFailLog(Context context, String failLogUrl) {
		BillingLogManager.getInstance().init(context.getApplicationContext(), failLogUrl);
	}
	
	/**
	 * 상점서버 설정.<br>
	 * 서버 정보를 등록해놓고 shopName으로 매칭시킨다.<br>
	 * @param shopName 매칭용 키값
	 * @param shopServer 상점 서버에 관한 정보
	 */
	public static void setShopServer(String shopName, BillingShopApiHandler shopServer) {
		// Called before initBilling, or with a null name or handler, the registration is dropped
		// with only a debug log.
		if(billMgr == null || shopName == null || shopServer == null){
			log.debug("setShopServer fail");
			return;
		}
		
		billMgr.addShopHandler(shopName, shopServer);
	}

    public static void restoreItem(Context context,
            final RestoreListener callback, final RestoreRequest restoreRequest) {
        if (callback == null) {
            log.debug("restoreItem no callback");
            throw new RuntimeException();
        }

        if (billMgr == null) {
            log.debug("restoreItem no billMgr");
            // STEP_PREPARE with STATUS_PREPARE_INVALID gives status 101, with the reason
            // "initialize" stored under the key "101".
            BillingError error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "initialize");
            RestoreResult restoreResult = new RestoreResult(error);
            callback.onRestoreResult(restoreResult);
            return;
        }

        billMgr.restoreItem(context, callback, restoreRequest);
    }

    public static void validateSubscription(Context context,
            final SubscriptionValidationListener callback, final SubscriptionValidationRequest request) {
        if (callback == null) {
            log.debug("restoreItem no callback");
            throw new RuntimeException();
        }

        if (billMgr == null) {
            log.debug("restoreItem no billMgr");
            BillingError error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "initialize");
            SubscriptionValidationResult result = new SubscriptionValidationResult(error);
            callback.onValidationResult(result);
            return;
        }

        billMgr.valdateSubscription(context, callback, request);
    }

	/**
	 * 게임빌링을 이용한 상품구매를 진행하는 메소드.
	 * @param activity
	 * @param callback 구매 진행에 따라 핸들링하게될 메소드가 구현된 콜백객체
	 * @param shopName 초기에 데이터를 설정해놓고 쓰기 위한 값 set할때와 동일한 파라미터
	 * @param _purchase 구매 인자값들
	 */
	public static void purchaseItem(Activity activity,
			final BillingListener callback, final String shopName, final PurchaseInfo _purchase) {
		// The purchase data is copied before anything else, so changes the caller makes to
		// _purchase after this call do not reach the reservation.
		final PurchaseInfo sParam = _purchase.clone();

		if(callback == null){
			log.debug("purchaseItem no listener");
			throw new RuntimeException();
		}
		
		if(billMgr == null){
			log.debug("purchaseItem no billMgr");
			BillingError error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "initialize");
			BillingResult result = new BillingResult(false, sParam.returnParam, error);
	        callback.onPurchaseResult(result);
	        return;
		}
		
		BillingShopApiHandler shopInfo = billMgr.getShopHandler(shopName);
		
		// An unknown shopName is reported as status 101 with a message looked up for that status
		// in the language of sParam.locale.
		if(shopInfo == null){
			log.debug("purchaseItem no shopInfo");
			BillingError error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "no shopInfo");
			Messages messages = MessagesFactory.getMessages(LocaleFlag.getInstance(sParam.locale));
			error.statusMessage = ErrorMsgHandler.getMessage( messages, error.status );
			
			BillingResult result = new BillingResult(false, sParam.returnParam, error);
	        callback.onPurchaseResult(result);
	        return;
		}
		
		// The Reservation bundles the activity, shop handler, callback and copied data, and
		// purchaseStart carries the purchase on from there.
		billMgr.purchaseStart(activity, new Reservation(activity, shopInfo, callback, sParam));
	}

	/**
	 * 빌링 매니저가 가진 context를 해제한다.
	 */
	public static void onDestroyContext(){
		if(billMgr != null){
			billMgr.onDestroyContext();
		}
	}
	
}
