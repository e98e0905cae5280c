/*
 * Confirms a subscription receipt off the main thread by mapping it onto a ConfirmInfo and sending
 * it through the same purchase confirm API. It then reports success or failure to the supplied
 * SubscriptionValidationAction. Unlike the purchase task, it makes a single attempt and does not
 * check the signature fields first.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.api.util.ParameterUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionReceipt;

public class SubsConfirmAsynTask extends AsyncTask<Void, Void, ConfirmResult> {
    public static BillingLog log = new BillingLog("billing");
    
    protected SubscriptionValidationAction validationAction;
    protected SubscriptionReceipt receipt = null;

    public SubsConfirmAsynTask(SubscriptionValidationAction validationAction, SubscriptionReceipt receipt ) {
        this.validationAction = validationAction;
        this.receipt = receipt;
    }
    
    @Override
    protected ConfirmResult doInBackground(Void... params) {
        ConfirmAPIImpl api = new ConfirmAPIImpl();
        ConfirmResult result = api.confirmPurchase(convertSubscriptionReceiptToConfirmInfo(receipt));
        return result;
    }

    /**
     * Field names differ between the two models: orderId becomes nhnOrderId, userHash becomes
     * userId, and receipt becomes signedData. The confirm type goes into additionalInfo, where
     * makePurchaseConfirmListParam picks it up as the "confirmType" parameter.
     */
    private ConfirmInfo convertSubscriptionReceiptToConfirmInfo(SubscriptionReceipt receipt) {
        ConfirmInfo confirmInfo = new ConfirmInfo(receipt.pg);
        confirmInfo.iabVersion = receipt.iabVersion;
        confirmInfo.nhnOrderId = receipt.orderId;
        confirmInfo.signature = receipt.signature;
        confirmInfo.userId = receipt.userHash;
        confirmInfo.signedData = receipt.receipt;
        confirmInfo.url = receipt.confirmUrl;
        confirmInfo.additionalInfo.put(ParameterUtil.CONFIRM_CONFIRM_TYPE, receipt.confirmType);
        return confirmInfo;
    }
    
    @Override
    protected void onPostExecute(ConfirmResult result) {
        // A null result becomes a STATUS_UNEXPECTED failure, so the action always receives exactly
        // one of its two callbacks.
        if(result == null) {
            result = new ConfirmResult("1234");
            result.status = BillingError.STATUS_UNEXPECTED;
            result.message = "RestoreConfirmResult null";
        }

        // A failure is reported with STEP_CONFIRM plus the server's status, error code and
        // message; a success passes the whole result on.
        if(result.isSucceed()) {
            validationAction.onSuccess(result);
        }else{
            validationAction.onFail(BillingError.STEP_CONFIRM, result.status, result.errorCode, result.message);
        }

        super.onPostExecute(result);
    }
}
