/*
 * Runs Google Play in-app billing for the shared BillingManager and records each purchase step in
 * a local database so that interrupted purchases can be finished later. A reservation flows from
 * onPurchaseStart through purchaseStartIab3, which first checks for a leftover record of the same
 * product, then to onCompleteReserve and requestPurchaseMarket, which builds the developer payload
 * and launches the purchase flow. The purchase listener stores a step-3 record and starts server
 * confirmation, and onCompleteConfirm either consumes the item, storing a step-4 record first, or
 * deletes the record. RestoreThread and the null-intent path re-confirm purchases the store still
 * reports. The helpers iabHelper and dbHelper are created lazily by setupIAB, and every store call
 * passes checkSetupHelper first.
 */
package jp.quatenex.common.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.api.task.ConfirmAsyncTask;
import jp.quatenex.common.android.billing.api.task.ReserveAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.StringUtils;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.control.BillingManagerPlugin;
import jp.quatenex.common.android.billing.google.bo.ConfirmNullIntentAsyncTask;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabException;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.google.iab3.SimplePurchase;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.DeveloperPayload;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;
import jp.quatenex.common.android.billing.google.util.PayloadUtil;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.ProductType;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.test.BillingTestConfig;

public final class BillingManagerGooglePlugin extends BillingManagerPlugin {
	public static final PG NAME = PG.GOOGLE;
	/**
	 * Price micros are divided by this: 1990000 micros becomes 1.99. Division by a power of ten
	 * always terminates, so BigDecimal.divide needs no rounding mode here.
	 */
	private static final BigDecimal MICRO = new BigDecimal(1000000);
	private static BillingLog log = new BillingLog("billing_plugin_google");
	/**
	 * In milliseconds, so 30 seconds. A subscription found after a null result intent is confirmed
	 * only if it was bought within this window.
	 */
	private static final long NULL_INTENT_DIFF_ACCEPTABLE_MILLISEC = 30000;
	
	/**
	 * Created once by setupIAB and reused. dispose() does not clear this reference.
	 */
	private IabHelper iabHelper = null;
	/**
	 * Null until setupIAB runs and again after disposeIab. While it is null, the db helper methods
	 * below only log and do nothing.
	 */
	private BillingDBHelper dbHelper = null;
	
	/**
	 * Set by onPurchaseStart and later passed to launchPurchaseFlow by requestPurchaseMarket.
	 */
	private Activity purchaseActivity;                                                         
	/**
	 * The reservation of the purchase in progress. handleActivityResult and confirmForNullItent
	 * read it to tell whether a missing result intent belongs to a subscription purchase.
	 */
	private Reservation reservation = null;
	
	private BillingManagerGooglePlugin() {
	}
	
	/**
	 * The check and the set run under the class lock, so two threads calling at the same time
	 * still register only one instance under PG.GOOGLE.
	 */
	public static final synchronized void create() {
		if(BillingManagerGooglePlugin.NAME.getPlugin() == null) {
			NAME.setPlugin(new BillingManagerGooglePlugin());
		}
	}
	
	// BillingManagerPlugin Overirde Method
	@Override
	public boolean init(BillingManager manager, Context context) {
		boolean result = super.init(manager, context);
		// Setup finishes asynchronously, so init returns super.init's result without waiting for
		// it. The listener restores only consumable items, and only when setup succeeded, v3
		// billing reports 0 and GoogleConfig.restoreAtsetup is on.
		setupIAB(context, new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// iab setup
				if(result.isSuccess()) {
					if(isV3BillingSupported() == 0 && GoogleConfig.restoreAtsetup) {
						log.debug("onIabSetupFinished restore start");
						restoreAllItem(true);
					}
				}
			}
		});
		return result;
	}
	
	@Override
	public void onDestroyContext() {
	}

	// listener
	private class OnIabPurchaseFinishedListenerImpl implements IabHelper.OnIabPurchaseFinishedListener{
		/**
		 * The payload given when the flow was launched. It is used for error reporting, and it is
		 * the fallback when the returned purchase has no payload of its own.
		 */
		String developerPayload = "";
		String productId;
		
		public OnIabPurchaseFinishedListenerImpl(String developerPayload, String productId) {
			this.developerPayload = developerPayload;
			this.productId = productId;
		}
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Parsed before the failure check, so onPurchaseFailed can report the order id even
			// when the store returns no purchase.
			DeveloperPayload dp = PayloadUtil.separatePayload(developerPayload);
			log.debug("onIabPurchaseFinished result:" + result + " Purchase:" + purchase);
			if (result.isFailure()) {
				// Handle error
				onPurchaseFailed(result, dp);
				return;
			} 
			
			if(purchase == null) {
				mManager.sendFailInCurrentJob(dp.nhnOrderId, new BillingError(BillingError.STEP_PURCHASE, BillingError.STATUS_PURCHASE_FAIL, "purchase info null"));
			} else {
				if(purchase.getDeveloperPayload() != null) {
					// developer payload가 성공이면 purchase에 들어있는 payload가 정확함
					dp = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
				}
				ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(dp.confirmUrl, dp.nhnOrderId, dp.userId, purchase.getOriginalJson(), 
								purchase.getSignature(), PG.GOOGLE, "3", purchase.getSku(), 
								purchase.getToken(), dp.consumable,
								purchase.getOrderId());
				
				ci.additionalInfo.put("productType", dp.productType);
				// Stored as step 3 before confirming. If confirmation never completes,
				// purchaseStartIab3 finds this record for the same product and retries the confirm
				// before another purchase is allowed.
				dbInsertOrUpdate(new PurchaseDbData(ci, 3, System.currentTimeMillis()));
				ConfirmAsyncTask confirmTask = new ConfirmAsyncTask(ci);
				confirmTask.execute();
			}
		}
		
		void onPurchaseFailed(IabResult result, DeveloperPayload dp) {
			// Every failure other than response 1 is reported as a generic purchase failure with
			// the store's message.
			int errorCode = BillingError.STATUS_PURCHASE_FAIL;
			int response = result.getResponse();
			String message = result.getMessage();
			// user canceled
			if(response == 1) {
				errorCode = BillingError.STATUS_PURCHASE_CANCEL;
			}
			
			// The failure is sent before any restore starts. The restore then runs on a
			// RestoreThread without blocking this listener.
			mManager.sendFailInCurrentJob(dp.nhnOrderId, new BillingError(BillingError.STEP_PURCHASE, errorCode, message));
			
			// item already owned
			if (response == 7) {
				if(dp.consumable) {
					// restoreAndConsume scans both inapp and subs purchases, filtered to this
					// productId. Owned items that are neither consumable nor subscriptions are not
					// restored here.
					restoreAndConsume(productId);
				} else if(ProductType.SUBSCRIPTION.toString().equals(dp.productType)){
					restoreSubs(productId);
				}
			}
		}
	}
	
	private class OnConsumeFinishedListenerImpl implements IabHelper.OnConsumeFinishedListener { 
		ConfirmInfoGoogleV3 ci;
		
		public OnConsumeFinishedListenerImpl(ConfirmInfoGoogleV3 ci) {
			this.ci = ci;
		}
		
		/**
		 * Runs when the consumeAsync started by onCompleteConfirm finishes. The step-4 record is
		 * deleted on success or response 8. Any other failure keeps the record, so
		 * purchaseStartIab3 retries the consume synchronously on the next purchase of that
		 * product.
		 */
		@Override
		public void onConsumeFinished(SimplePurchase purchase, IabResult result) {
			log.debug("onConsumeFinished " + purchase.mSku + " result:" + result);
			if(result.isSuccess()) {
				log.debug("delete purchase log");
				dbDeleteByOrderId(ci.nhnOrderId);
			} else {
				if(result.getResponse() == 8) {
					// 애초에 아이템이 없는 상태. DB data 삭제
					log.debug("BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED. delete purchase log");
					dbDeleteByOrderId(ci.nhnOrderId);
				}
			}
		}
	}

	
	// IAB3 Manage
	private class OnIabsetupFinishedListenerImpl implements IabHelper.OnIabSetupFinishedListener {
		IabHelper.OnIabSetupFinishedListener listener = null;

		public OnIabsetupFinishedListenerImpl(IabHelper.OnIabSetupFinishedListener listener ) {
			this.listener = listener;
		}
		
		@Override
		public void onIabSetupFinished(IabResult result){
			log.debug("setupIab3 result " + result);
			if(listener != null) {
				listener.onIabSetupFinished(result);
			}
		}
	}
	
	public IabHelper getIab3Helper() {
		return iabHelper;	
	}
	
	/**
	 * Reports through the listener instead of throwing. A null context gives -2001, and an already
	 * finished setup gives 0 at once on the caller's thread. Only an unfinished setup goes
	 * asynchronous through startSetup.
	 */
	public void setupIAB(Context context, IabHelper.OnIabSetupFinishedListener listener) {
		log.debug("setupIAB");
		
		if (context == null) {
			if(listener != null) {
				listener.onIabSetupFinished(new IabResult(-2001, "context is null"));
			}
			return ;
		}
		
		if(iabHelper == null) {
			iabHelper = new IabHelper(context);
		}
		if (dbHelper == null) {
			dbHelper = new BillingDBHelper(context);
		}
		
		if (iabHelper.isSetupDone()) {
			if(listener != null) {
				listener.onIabSetupFinished(new IabResult(0, "Setup already done."));
			}
			return;
		} 
		
		OnIabsetupFinishedListenerImpl pluginListener = new OnIabsetupFinishedListenerImpl(listener);
		iabHelper.startSetup(pluginListener);
	}
	
	/**
	 * The helper is disposed but kept. Nulling dbHelper turns later record writes and deletes into
	 * logged no-ops until setupIAB runs again with a context.
	 */
	public void disposeIab() {
		log.debug("disposeIab");
		if (iabHelper != null) {
			iabHelper.dispose();
		}
		dbHelper = null;
	}
	
	/**
	 * A false result has a side effect: setup is started with no listener. The call that triggers
	 * setup therefore still fails, and a later call can succeed once setup completes.
	 */
	private boolean checkSetupHelper() {
		if (iabHelper == null) {
			log.debug("checkSetupHelper false. iab helper null");
			return false;
		} else if (!iabHelper.isSetupDone()) {
			log.debug("checkSetupHelper false. start setup");
			iabHelper.startSetup(null);
			return false;
		}
		
		return true;
	}
	
	// Reservation
		@Override
		public void onCompleteReserve(Reservation reservation, ReservationResult result) {
			// With the test flag on, the store is skipped: a confirm is sent for the reservation
			// and nothing is charged or consumed.
			if (BillingTestConfig.virtualPurchase) {
				virtualConfirm(reservation);
			} else {
				requestPurchaseMarket(reservation);
			}
		}
	
	// Purchase
	@Override 
	public void onPurchaseStart(Activity activity, Reservation reservation) {
		// Both fields must be set before purchaseStartIab3 runs, because the reserve task,
		// requestPurchaseMarket and handleActivityResult read them later.
		this.reservation = reservation;
		purchaseActivity = activity;
		purchaseStartIab3();
	}
	
	private void purchaseStartIab3() {
		// 1. google v3 지원여부 
		int ret = isV3BillingSupported();
		if (ret != 0) {
			BillingError error = new BillingError(
					BillingError.STEP_PREPARE, 
					BillingError.STATUS_MARKET_UNUSABLE,
					"BillingSupported_fail_" + ret);
			error.addReason("model", Build.MODEL);
			error.addReason("os", Build.VERSION.RELEASE);
			mManager.sendFailResult(error);
			return;
		}
		
		// 2. 이전 실패 내역이 있는지
		PurchaseDbData data = getFailedDbData(reservation.purchaseInfo);
		if(data != null) {
			String errorCode = "";
			ConfirmInfoGoogleV3 ci = data.ci;
			
			// Only a non-empty errorCode blocks the new purchase. A non-consumable step-4 record,
			// a step-10 subscription record and records deleted by the default branch all fall
			// through to the reservation.
			switch (data.purchaseStep) {
			case 3:
				// confirm 실패했을 경우 여기서 또 시도
				confirmServerV3(ci);
				errorCode = "checkFailedData_confirmFailData_exist";
				break;
			case 4:
				// consume 하다가 실패한 경우
				if(ci.consumable || reservation.purchaseInfo.consumable) {
					// Synchronous consume on the current thread. Response 8 is mapped to success
					// inside consumePurchase, so a token the store no longer holds also clears the
					// record.
					IabResult consumeResult = consumePurchase(ci.productId, ci.purchaseToken);
					if(consumeResult.isSuccess()) {
						log.debug("consume Failed Data. delete db data " + ci.productId);
						dbDeleteByOrderId(ci.nhnOrderId);
					} else {
						errorCode = "checkFailedData_consumeFailData_exist:";
						log.error("consume Failed Data. consume fail");
					}
				} else {
					log.debug("confirmFailData non consumable");
				}
				break;
			case 10:
				// confirmed subscription data is kept
				break;
			default: 
				log.debug("delete db data " + data);
				dbDeleteByOrderId(ci.nhnOrderId);
				break;
			}
			if (StringUtils.isNotEmpty(errorCode)) {
				BillingError error = new BillingError(
						BillingError.STEP_PREPARE, 
						BillingError.STATUS_CONFIRM_FAIL_DATA,
						errorCode);
				error.addReason("nhnOrderId", ci.nhnOrderId);
				mManager.sendFailResult(error);
				return;
			}
		} 
		
		// 3. 모든 체크가 정상이면 구매
		ReserveAsynTask task = new ReserveAsynTask(reservation);
		task.execute();
	}
	
	/**
	 * Returns null when the database is unavailable or no record matches. purchaseInfo.productId
	 * is compared against each record's productId in the order selectAll returns them.
	 */
	private PurchaseDbData getFailedDbData(PurchaseInfo purchaseInfo) {
		PurchaseDbData result = null;
		
		if(dbHelper != null) {
			ArrayList<PurchaseDbData> list = dbHelper.selectAll();
			Iterator<PurchaseDbData> it = list.iterator();
			while(it.hasNext()) {
				PurchaseDbData item = it.next();
				ConfirmInfoGoogleV3 ci = item.ci;
				if(purchaseInfo.productId.equals(ci.productId)) {
					result = item;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Rows returned for nhnOrderId are searched for an exact order id match only when there are
	 * two or more. A single row is returned as is.
	 */
	private PurchaseDbData getPurchaseDbData(String nhnOrderId) {
		PurchaseDbData result = null;
		
		if(dbHelper != null) {
			ArrayList<PurchaseDbData> list = dbHelper.selectByOrderId(nhnOrderId);
			if(list == null || list.isEmpty()) {
				result = null;
			} else if(list.size() > 1) {
				Iterator<PurchaseDbData> it = list.iterator();
				while(it.hasNext()) {
					PurchaseDbData item = it.next();
					ConfirmInfoGoogleV3 ci = item.ci;
					if(nhnOrderId.equals(ci.nhnOrderId)) {
						result = item;
						break;
					}
				}
				// no exact match: fall back to the first entry
				if(result == null) {
					result = list.get(0);
				}
			} else {
				result = list.get(0);
			}
		}
		
		return result;
	}
		
	private void requestPurchaseMarket(Reservation reservation) {
		if(reservation == null) {
			BillingError error = new BillingError(BillingError.STEP_PURCHASE, BillingError.STATUS_UNEXPECTED);
			error.addReason("reservation", "reservation is null");
			mManager.sendFailResult(error);
			return;
		}
		
		// A failure includes the setup-not-done case, so a purchase attempted before setup
		// completes fails here.
		SkuDetailResult detailResult = getSkuDetails(reservation.purchaseInfo.productId);
		log.debug("SkuDetailResult : " + detailResult);
		
		if(detailResult.isFailure()) {
			log.debug("skuDetailResult : " + detailResult);
			BillingError error = new BillingError(BillingError.STEP_PURCHASE, BillingError.STATUS_UNEXPECTED);
			error.addReason("skudetails", "getSkuDetails Failure");
			mManager.sendFailResult(error);
			return;
		}
		
		String developerPayload;
		
		// When exactly one SkuDetails comes back, the v3 payload also carries the price and
		// currency. For example, 1990000 micros in JPY gives "1.99" and "JPY". Otherwise the older
		// payload with userHash is used.
		if(detailResult != null && detailResult.getSkuDetailList().size() == 1) {
			SkuDetails skuDetails = detailResult.getSkuDetailList().get(0);
			developerPayload = PayloadUtil.makePayloadV3(reservation.getOrderId(),
					reservation.getConfirmUrl(), 
					String.valueOf(3),
					reservation.purchaseInfo.consumable,
					reservation.purchaseInfo.productType.toString(),
					new BigDecimal(skuDetails.getPriceAmountMicros()).divide(MICRO).setScale(2, BigDecimal.ROUND_HALF_UP).toString(),
					skuDetails.getPriceCurrencyCode()
					);
		} else {
			developerPayload = PayloadUtil.makePayload(reservation.purchaseInfo.userHash,
					reservation.getOrderId(),
					reservation.getConfirmUrl(), 
					String.valueOf(3),
					reservation.purchaseInfo.consumable,
					reservation.purchaseInfo.productType.toString());
		}
		
		log.debug("developerPayload length : " + developerPayload.length());
		log.debug("developerPayload : " + developerPayload);
		
		// The payload is capped below 255 characters: a 254-character payload is sent, and a
		// 255-character one is rejected before the store is contacted.
		if(developerPayload.length() >= 255) {
			BillingError error = new BillingError(BillingError.STEP_PURCHASE, BillingError.STATUS_UNEXPECTED);
			error.addReason("developerPayload", "payload length over");
			mManager.sendFailResult(error);
			return;
		}
		
		v3Purchase(purchaseActivity, reservation.purchaseInfo, developerPayload);
	}
	
	protected void v3Purchase(Activity act, PurchaseInfo purchaseInfo, String developerPayload) {
		// The listener keeps both the payload and the productId, so an "already owned" failure can
		// restore exactly this product.
		v3Purchase(act, purchaseInfo.oldSkus, purchaseInfo.productId, purchaseInfo.productType.toString(), GoogleConfig.requestCodePurchase, new OnIabPurchaseFinishedListenerImpl(developerPayload, purchaseInfo.productId), developerPayload);
	}
	
	protected void v3Purchase(Activity act, List<String> oldSkus,  String sku, String itemType,
            int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
		log.debug("v3PurchaseStart");
		if (!checkSetupHelper()) {
			BillingError error = new BillingError(BillingError.STEP_PURCHASE, BillingError.STATUS_UNEXPECTED);
			error.addReason("v3Purchase", "checkSetupHelper false");
			mManager.sendFailResult(error);
			return;
		}
		
		// Only launches the flow. The result comes back through handleActivityResult, which
		// forwards it to iabHelper and from there to the listener.
		iabHelper.launchPurchaseFlow(act, oldSkus, sku, itemType, requestCode, listener, extraData);
	}
	
	private void virtualConfirm(Reservation reservation) {
		log.debug("virtualConfirm");
		PurchaseInfo info = reservation.purchaseInfo;
		// Builds the payload and parses it straight back, so the confirm request carries the same
		// field values a real purchase would. The receipt, signature and token are fixed literal
		// strings.
		String developerPayload = PayloadUtil.makePayload(
				reservation.purchaseInfo.userHash,
				reservation.getOrderId(),
				reservation.getConfirmUrl(), 
				String.valueOf(3),
				reservation.purchaseInfo.consumable,
				reservation.purchaseInfo.productType.toString()
				);
		DeveloperPayload devPayload = PayloadUtil.separatePayload(developerPayload);
		ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(devPayload.confirmUrl, devPayload.nhnOrderId, devPayload.userId,
				"receipt", "signature", PG.GOOGLE, String.valueOf(3), info.productId, "testToken", devPayload.consumable);
		// onCompleteConfirm checks this flag and returns before consuming or touching the
		// database.
		ci.virtualConfirm = BillingTestConfig.virtualPurchase;
		
		confirmServerV3(ci);
	}
	
	// confirm
	private  synchronized void confirmServerV3(final ConfirmInfo ci) {
		// AsyncTask must be created and executed on the main thread. Posting to the main looper
		// makes this safe to call from RestoreThread and from other non-main callers.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				ConfirmAsyncTask confirmTask = new ConfirmAsyncTask(ci);
				confirmTask.execute();
			}
		});
	}
	
	// confirm - null intent 에 대한 별도 처리
	private  synchronized void confirmNullIntentServerV3(final ConfirmInfo ci) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				ConfirmNullIntentAsyncTask confirmTask = new ConfirmNullIntentAsyncTask(ci);
				confirmTask.execute();
			}
		});
	}

	@Override
	public void onCompleteConfirm(ConfirmInfo ci, ConfirmResult result) {
		log.debug("ci = " + ci + ", result = " + result);
		// A success returns early for virtual confirms, which also skips the subscription record
		// below. A failure only reports the error and leaves any step-3 record for a later retry.
		if(result.isSucceed()) {
			
			ConfirmInfoGoogleV3 ciV3 = (ConfirmInfoGoogleV3)ci;
			if(ciV3.virtualConfirm) {
				log.debug("virtualConfirm. do not consume.");
				return;
			}
			
			// confirm success일 경우 consume하고 success로!
			if(ciV3.consumable) {
				// Written as step 4 before consuming, so a consume that fails or never reports
				// back leaves a record that purchaseStartIab3 retries.
				PurchaseDbData data = new PurchaseDbData(ciV3, 4, System.currentTimeMillis());
				dbInsertOrUpdate(data);
				consumePurchaseAsync(ciV3.productId, ciV3.purchaseToken, new OnConsumeFinishedListenerImpl(ciV3));
			} else {
				log.debug("delete purchase log");
				dbDeleteByOrderId(ciV3.nhnOrderId);
			}
		} else {
			int pluginErrorCode = BillingError.STATUS_CODE_CONFIRM_FAIL;
			BillingError error = new BillingError(BillingError.STEP_CONFIRM, pluginErrorCode, result.message);
			mManager.sendFailResult(error);
		}
		
		// For subscriptions the store order id is written into the order id position of a new
		// step-10 record. confirmSubsPurchase looks records up by the store order id, so it skips
		// subscriptions that were already confirmed. Nothing is written when the server asked for
		// a retry.
		if(ci != null && ci.additionalInfo.containsKey("productType") && ci.additionalInfo.get("productType").equals(ProductType.SUBSCRIPTION.toString())) {
			ConfirmInfoGoogleV3 ciV3 = (ConfirmInfoGoogleV3)ci;
			log.debug("ciV3 = " + ciV3);
			if(!StringUtils.isBlank(ciV3.storeOrderId) && (result.retry == false)) {
				PurchaseDbData data = new PurchaseDbData(new ConfirmInfoGoogleV3(ciV3.url, ciV3.storeOrderId, ciV3.userId, ciV3.signedData, ciV3.signature, 
						ciV3.pg, ciV3.iabVersion, ciV3.productId, ciV3.purchaseToken, ciV3.consumable), 10, System.currentTimeMillis());
				dbInsertOrUpdate(data);
			}
		}
	}
	
	
	private void dbInsertOrUpdate(PurchaseDbData data) {
		if(dbHelper == null) {
			log.debug("dbInsertOrUpdate dbHelper null");
			return;
		}
		dbHelper.insertOrUpdate(data);
	}
	
	private void dbDeleteByOrderId(String nhnOrderId) {
		if(dbHelper == null) {
			log.debug("dbDeleteByOrderId dbHelper null");
			return;
		}
		dbHelper.deleteByOrderId(nhnOrderId);
	}
	
	@Override
	public void onSuccessResult(String nhnOrderId, String returnParam) {
	}
	
	@Override
	public void onFailResult(BillingError error) {
	}
	
	/**
	 * Filters by productId across both item types, with onlyConsumable off. Whether a confirm
	 * happens is then decided per purchase in confirmPurchase and confirmSubsPurchase.
	 */
	private void restoreAndConsume(String productId) {
		RestoreThread restoreThread = new RestoreThread();
		restoreThread.productId = productId;
		restoreThread.start();
	}
	
	private void restoreSubs(String productId) {
		RestoreThread restoreThread = new RestoreThread();
		restoreThread.onlySubs = true;
		restoreThread.productId = productId;
		restoreThread.start();
	}
	
	/**
	 * No productId is set, so every purchase the store reports is considered, limited to
	 * consumables when the flag is set.
	 */
	private void restoreAllItem(boolean onlyComsumable) {
		RestoreThread restoreThread = new RestoreThread();
		restoreThread.onlyConsumable = onlyComsumable;
		restoreThread.start();
	}
	
	/**
	 * The fields are set before start(), so run() sees them. The store queries are synchronous and
	 * run on this thread, and confirms are posted to the main thread.
	 */
	private class RestoreThread extends Thread {
		public boolean onlyConsumable = false;
		public boolean onlySubs = false;
		public String productId = "";
		
		public void run() {
			log.debug("RestoreThread start");
			if (!onlySubs) {
				restore("inapp");
			}
			// Subscriptions are always scanned. Only onlySubs skips the inapp scan.
			restore("subs");
		}
		
		public void restore(String itemType) {
			GetPurchaseResult result = getPurchases(itemType);
			if (result == null || result.isSuccessed() == false) {
				log.debug("restore result fail, itemType = " + itemType);
				return;
			}
			// An empty or null list ends the scan for this item type without error.
			ArrayList<Purchase> list = (ArrayList<Purchase>)result.getPurchaseList();
			
			if (list == null || list.size() == 0) {
				log.debug("restoreConsumableItem list 0, itemType = " + itemType);
				return;
			}
	
			for(Purchase purchase : list) {
				if ("inapp".equals(itemType)) {
					confirmPurchase(purchase);
				} else {
					confirmSubsPurchase(purchase);
				}
			}
		}
		
		public void confirmPurchase(Purchase purchase) {
			DeveloperPayload payload = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
			log.debug(payload.toString());
			
			// Purchases whose payload says version 2 are ignored.
			if(payload.iabVersion.equals(String.valueOf(2))) {
				// v3 결제만.
				return;
			}
			
			if(onlyConsumable && !payload.consumable) {
				return;
			}
			// An empty productId matches every purchase. A step-3 record is written before
			// confirming, as in the live purchase path, so a failed confirm can be retried.
			if(StringUtils.isEmpty(productId) || productId.equals(purchase.getSku())) {
				log.debug("restoreConsumableItem " + purchase.getSku());
				ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(payload.confirmUrl, payload.nhnOrderId, payload.userId, purchase.getOriginalJson(), 
						purchase.getSignature(), PG.GOOGLE, String.valueOf(3), purchase.getSku(), 
						purchase.getToken(), payload.consumable);
				
				// db insert
				PurchaseDbData data = new PurchaseDbData(ci, 3, System.currentTimeMillis()); 
				dbInsertOrUpdate(data);
				confirmServerV3(ci);
			}
		}
		
		public void confirmSubsPurchase(Purchase purchase) {
			DeveloperPayload payload = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
			log.debug("restore subs DeveloperPayload = " + payload.toString());
			if(payload.iabVersion.equals(String.valueOf(2))) {
				// v3 결제만.
				return;
			}
			// Subscriptions are confirmed only when no record exists for the store order id, so a
			// step-10 record written by onCompleteConfirm prevents a repeat confirm. No record is
			// written before this confirm.
			if (StringUtils.isNotEmpty(productId) && !productId.equals(purchase.getSku())) {
				return;
			}
			
			PurchaseDbData purchaseDbData = getPurchaseDbData(purchase.getOrderId());
			if (purchaseDbData == null) {
				ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(payload.confirmUrl, payload.nhnOrderId, payload.userId, purchase.getOriginalJson(), 
						purchase.getSignature(), PG.GOOGLE, String.valueOf(3), purchase.getSku(), 
						purchase.getToken(), payload.consumable, purchase.getOrderId());
				
				ci.additionalInfo.put("productType", "subs");
				ci.additionalInfo.put("confirmType", "init");
				confirmServerV3(ci);
			} else {
				log.debug("restore subs already exists,  purchaseDbData = " + purchaseDbData);
			}
		}
	}
	
	/**
	 * Only results with GoogleConfig.requestCodePurchase are handled. A missing intent ends the
	 * flow with -1002, and for a subscription reservation with a productId it first tries
	 * confirmForNullItent.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	       if (!checkSetupHelper()) {
	           log.debug("handleActivityResult checkSetupHelper false");
	           return;
	       }
	       if (GoogleConfig.requestCodePurchase == requestCode) {
	           if (!iabHelper.isSetupDone()) {
	               log.debug("handleActivityResult fail. iab setup false");
	               iabHelper.EndPurchaseFlow(new IabResult(-1008, "iab setup false"));
	               return;
	           }           
	           if (data == null) {
	                log.error("Null data in IAB activity result.");
	                if (reservation != null && reservation.purchaseInfo != null && reservation.purchaseInfo.productType == ProductType.SUBSCRIPTION && !StringUtils.isEmpty(reservation.purchaseInfo.productId)) {
	                    confirmForNullItent();
	                }
	                iabHelper.EndPurchaseFlow(new IabResult(-1002, "Null data in IAB result"));
	                return;
	            }
	           iabHelper.handleActivityResult(requestCode, resultCode, data);
	       }
	}
	
	private void confirmForNullItent() {
	    // Synchronous subscription query on the caller's thread. A failed or empty result only
	    // logs.
	    GetPurchaseResult result = getSubsPurchases();
        if (result != null && result.isSuccessed()) {
            ArrayList<Purchase> list = (ArrayList<Purchase>)result.getPurchaseList();
            if (list == null || list.size() == 0) {
                log.debug("Null data in IAB activity result: getSubsPurchases result is empty");
                return;
            }
            for(Purchase purchase : list) {
                DeveloperPayload payload = PayloadUtil.separatePayload(purchase.getDeveloperPayload());
                if(payload.iabVersion.equals(String.valueOf(2))) {
                    // v3 결제 (subs) 만 적용.
                    return;
                }
                // Only purchases of the reserved product are confirmed.
                if (reservation.purchaseInfo.productId.equals(purchase.getSku())) {
                    log.error("Null data in IAB activity result: purchase = " + purchase);
                    long purchaseTime = purchase.getPurchaseTime();
                    long currentTime = System.currentTimeMillis();
                    // A purchase older than 30 seconds is skipped. For example, one made 100000 ms
                    // ago gives 100000 > 30000 and no confirm, while one made 10000 ms ago is
                    // confirmed.
                    if (currentTime - purchaseTime > NULL_INTENT_DIFF_ACCEPTABLE_MILLISEC) {
                        //confirm 이전에 거래 시간이 기준 시간 이상으로 차이가 나면 이전 결제 내역일 수 있으므로 confirm 요청하지 않음.
                        return;
                    }
                    Date purchaseDate =  new java.util.Date();
                    purchaseDate.setTime(purchase.getPurchaseTime());
                    ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(payload.confirmUrl, payload.nhnOrderId, payload.userId, purchase.getOriginalJson(), 
                            purchase.getSignature(), PG.GOOGLE, String.valueOf(3), purchase.getSku(), 
                            purchase.getToken(), payload.consumable);
                    // The confirmType tag and the productType taken from the payload go to the
                    // server with this confirm.
                    ci.additionalInfo.put("confirmType", "nullIntent");
                    ci.additionalInfo.put("productType", payload.productType);
                    confirmNullIntentServerV3(ci);
                }
            }
        } else {
            log.debug("Null data in IAB activity result: getSubsPurchases result is failed");
        }
	}
	
	@Override
	public RestoreAction getRestoreAction() {
		return new RestoreActionGoogleV3();
	}
	
	@Override
	public SubscriptionValidationAction getSubscriptionValidationAction() {
		return new SubscriptionValidationActionGoogleV3();
	}
	
	public SkuDetailResult getSkuDetails(String productId) {
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(productId);
		return getSkuDetails(skus);
	}
	
	/**
	 * Returns a -1 result instead of querying when setup is not ready, the list is null or empty,
	 * or it has more than 20 ids. For example, 21 ids fail without any store call. Queries use the
	 * inapp type only.
	 */
	public SkuDetailResult getSkuDetails(ArrayList<String> skus) {
		SkuDetailResult result;
		if(!checkSetupHelper()) {
			log.debug("getSkuDetails false. Setup IAB3");
			result = new SkuDetailResult(-1, "init fail");
		} else if (skus == null || skus.size() == 0) {
			log.debug("getSkuDetails zero");
			result = new SkuDetailResult(-1, "sku count zero");
		} else if(skus.size() > 20) {
			log.debug("getSkuDetails size over " + skus.size());
			result = new SkuDetailResult(-1, "sku count over. maximum count is 20");
		} else {
			result = iabHelper.querySkuDetails("inapp", skus);
		}
		return result;
	}
	
	/**
	 * Returns -2002 when setup is not ready, -1001 if the remote call throws, and otherwise the
	 * store's response. Callers treat only 0 as supported.
	 */
	public int isV3BillingSupported() {
		if(!checkSetupHelper()) {
			return -2002;
		}
		
		int response = -1001;
		try {
			response = iabHelper.isBillingSupported(3);
		} catch(RemoteException e) {
			log.error("isBillingSupported", e);
		}
		
		log.debug("isV3BillingSupported support " + response);
		return response;
	}
	
	/**
	 * Same codes as isV3BillingSupported, but asks about API version 5 for the subs type.
	 */
	public int isV5SubsBillingSupported() {
		if(!checkSetupHelper()) {
			return -2002;
		}
		
		int response = -1001;
		try {
			response = iabHelper.isBillingSupported(5, "subs");
		} catch(RemoteException e) {
			log.error("isV5SubsBillingSupported", e);
		}
		
		log.debug("isV5SubsBillingSupported support " + response);
		return response;
	}
	
	/**
	 * Same limits and -1 results as getSkuDetails, but queries the subs type.
	 */
	public SkuDetailResult getSkuSubsDetails(ArrayList<String> skus) {
		SkuDetailResult result;
		if(!checkSetupHelper()) {
			log.debug("getSkuSubsDetails false. Setup IAB3");
			result = new SkuDetailResult(-1, "init fail");
		} else if (skus == null || skus.size() == 0) {
			log.debug("getSkuSubsDetails zero");
			result = new SkuDetailResult(-1, "sku count zero");
		} else if(skus.size() > 20) {
			log.debug("getSkuSubsDetails size over " + skus.size());
			result = new SkuDetailResult(-1, "sku count over. maximum count is 20");
		} else {
			result = iabHelper.querySkuDetails("subs", skus);
		}
		return result;
	}
	
	/**
	 * Blocks until the store answers, so it is used only by purchaseStartIab3 and not from a
	 * listener. Setup failures and IabException both come back as -1 with a message.
	 */
	public IabResult consumePurchase(String productId, String purchaseToken) {
		log.debug("consumePurchase " + productId);
		// Test switch: the token is replaced so that the consume fails.
		if (BillingTestConfig.consumeFail) {
			purchaseToken = "testFailToken";
			log.debug("consume with testToken");
		}
		IabResult result = new IabResult(-1);
		if (!checkSetupHelper()) {
			// IAB v3 Setup check
			log.debug("iab3 is not setup");
			result.setResponse(-1, "setup_fail");
		} else {
			//IAB v3 request
			try {
				int response = iabHelper.consume(new SimplePurchase(productId, purchaseToken));
				// item not owned is treated as consumed
				if(response == 0 || response == 8) {
					result.setResponse(0);
				} else {
					result.setResponse(response);
				}
			} catch(IabException e) {
				log.error("consumePurchase", e);
				result.setResponse(-1, e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * When setup is not ready, the listener is called at once on the caller's thread with -1.
	 * Otherwise the result arrives through iabHelper.consumeAsync.
	 */
	public void consumePurchaseAsync(String productId, String purchaseToken, IabHelper.OnConsumeFinishedListener listener) {
		log.debug("consumePurchaseAsync " + productId);
		if (BillingTestConfig.consumeFail) {
			purchaseToken = "testFailToken";
			log.debug("consume with testToken");
		}
		if (!checkSetupHelper()) {
			// IAB v3 Setup check
			log.debug("iab3 is not setup");
			if(listener != null) {
				listener.onConsumeFinished(new SimplePurchase(productId, purchaseToken), new IabResult(-1, "setup_fail"));
			}
		} else {
			//IAB v3 request
			iabHelper.consumeAsync(new SimplePurchase(productId, purchaseToken), listener);
		}
	}
	
	public GetPurchaseResult getPurchases() {
		return getPurchases("inapp");
	}
	
	public GetPurchaseResult getSubsPurchases() {
		return getPurchases("subs");
	}
	
	/**
	 * Failures are returned as a result with response code -1 instead of null, so callers can
	 * check isSuccessed directly.
	 */
	public GetPurchaseResult getPurchases(String itemType) {
		log.debug("getPurchases");
		GetPurchaseResult result = null;
		if(!checkSetupHelper()) {
			log.debug("getPurchases false. Setup IAB3");
			result = new GetPurchaseResult();
			result.setResponseCode(-1);
		} else {
			try {
				result = iabHelper.queryInventory(itemType);
				log.debug("getPurchaseList result " + result.isSuccessed());
			} catch(IabException e) {
				log.debug("getPurchaseList exception", e);
				result = new GetPurchaseResult();
				result.setResponseCode(-1);
			}
		}
		
		return result;
	}
	
	/**
	 * When setup is not ready, the listener gets a -1 result at once instead of an async query.
	 */
	public void getPurchasesAsync(IabHelper.QueryInventoryFinishedListener listener) {
		log.debug("getPurchasesAsync");
		
		if(!checkSetupHelper()) {
			log.debug("getPurchasesAsync false. Setup IAB3");
			if(listener != null) {
				listener.onQueryInventoryFinished(new IabResult(-1, "setup_fail"), new GetPurchaseResult(-1));				
			}
		} else {
			iabHelper.queryInventoryAsync(listener);
		}
	}
}
