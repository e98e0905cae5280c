/*
 * Connects the billing client to native callers. Each request method stores the caller's id in one
 * shared field, and the three listeners report results to native code using the construction-time
 * ctx and whatever id is current when they fire. initLineBillingClient must run first: it builds
 * the client on the UI thread and calls setup, whose listener records availability and reports the
 * setup result, while later purchase results arrive through billingListener. getProductInfo and
 * setUserHash call the client directly, and purchaseItem posts launchPurchase to the UI thread.
 * Because id is a single field, overlapping requests all report the most recently set id.
 */
package com.linecorp.trident.interop.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.linecorp.billing.google.api.LineBillingClient;
import com.linecorp.billing.google.api.LineBillingPurchaseResult;
import com.linecorp.billing.google.api.LineBillingResponseStatus;
import com.linecorp.billing.google.api.LineBillingSetupResult;
import com.linecorp.billing.google.data.PurchaseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class TridentBillingDelegateProxy {
    /**
     * Native handle, fixed at construction and passed back as the first argument of every native
     * callback.
     */
    private final long ctx;

    /**
     * Id of the most recent request; each request method overwrites it, and every listener reads
     * it when it fires.
     */
    private long id;
    /**
     * Held weakly so this proxy does not keep the activity alive; UI-thread work is skipped once
     * the activity has been collected.
     */
    private final WeakReference<Activity> mActivity;

    /**
     * Written only by the setup listener, and true only after setup reports SUCCESS.
     */
    private boolean isIabAvailable = false;

    /**
     * Stays null until the runnable posted by initLineBillingClient has run, and getProductInfo,
     * setUserHash and purchaseItem all call through it.
     */
    private LineBillingClient client = null;

    Function1<LineBillingSetupResult, Unit> billingSetupListener = new Function1<LineBillingSetupResult, Unit>() {
        @Override
        public Unit invoke(LineBillingSetupResult lineBillingSetupResult) {
            if (lineBillingSetupResult.getLineBillingResponseStatus() == LineBillingResponseStatus.SUCCESS) {
                isIabAvailable = true;
            } else {
                isIabAvailable = false;
            }

            // The setup status enum is passed as the response code, and userData is always empty
            // for setup. errMsg is filled only when a BillingResult is present, in the form "[3]
            // message".
            String errMsg = "";
            BillingResult info = lineBillingSetupResult.getBillingResult();
            if (info != null) {
                errMsg = "[" + info.getResponseCode() + "] " + info.getDebugMessage();
            }
            nativeCall(ctx, id, isIabAvailable, "", lineBillingSetupResult.getLineBillingResponseStatus(), errMsg);

            return Unit.INSTANCE;
        }
    };

    Function1<LineBillingPurchaseResult, Unit> billingListener = new Function1<LineBillingPurchaseResult, Unit>() {
        @Override
        public Unit invoke(LineBillingPurchaseResult lineBillingPurchaseResult) {
            String errMsg = "";
            BillingResult result = lineBillingPurchaseResult.getBillingResult();

            if (result != null) {
                // The debug message and the client's own message are joined with a period, a space
                // and a newline, e.g. "[1] text. \n" followed by the client text.
                errMsg = "[" + result.getResponseCode() + "] " + result.getDebugMessage() + ". \n" + lineBillingPurchaseResult.getLineBillingMessage();
            }

            nativeCall(ctx, id, lineBillingPurchaseResult.isSuccess(), lineBillingPurchaseResult.getUserData(),
                lineBillingPurchaseResult.getLineBillingResponseStatus(), errMsg);

            return Unit.INSTANCE;
        }
    };

    SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            int responseCode = billingResult.getResponseCode();

            boolean isSuccess = true;
            String errorMessage = "";

            // Any response code other than OK marks the query as failed and builds a "[code]
            // message" text.
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                isSuccess = false;
                errorMessage = "[" + responseCode + "] " + billingResult.getDebugMessage();
            }

            // The response code passed here is the same fixed value on success and failure. Only
            // isSuccess and the message tell the two apart, and skuDetailsList is forwarded as
            // received.
            nativeCallProductInfoList(ctx, id, isSuccess, skuDetailsList, -62226, errorMessage);
        }
    };

    private static native void nativeCall(long ref, long id, boolean success, String userData, LineBillingResponseStatus responseCode, String errorMessage);
    private static native void nativeCallProductInfoList(long ref, long id, boolean isSuccess, List<SkuDetails> skuDetailsList, int responseCode, String errorMessage);

    /**
     * Package-private, so proxies are created only from this package; ctx is fixed for the proxy's
     * lifetime.
     */
    TridentBillingDelegateProxy(long ctx, Activity activity) {
        this.ctx = ctx;
        mActivity = new WeakReference<>(activity);
    }

    void initLineBillingClient(final long id, final boolean isDebugMode, final String userKey) {
        this.id = id;

        // If the activity is already gone, nothing is posted, no client is built and no setup
        // callback is ever sent.
        if (mActivity != null && mActivity.get() != null) {
            Activity mainActivity = mActivity.get();
            mainActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Built with the Application context rather than the activity.
                            // isDebugMode switches both debug logging and the test server.
                            client = LineBillingClient
                                    .Companion
                                    .newBuilder(mActivity.get().getApplication())
                                    .setLineApp(false)
                                    .setShowDebugLog(isDebugMode)
                                    .setUseTestServer(isDebugMode)
                                    .build();

                            client.setup(userKey, billingSetupListener, billingListener);
                        }
                    }
            );
        }
    }

    void getProductInfo(final long id, final ArrayList<String> productIds) {
        this.id = id;
        // Queries in-app products only; the answer comes back through skuDetailsResponseListener.
        client.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productIds, skuDetailsResponseListener);
    }

    void setUserHash(final String userHash) {
        client.changeUserHash(userHash);
    }

    void purchaseItem(final long id, final PurchaseInfo purchaseInfo) {
        this.id = id;

        if (mActivity != null && mActivity.get() != null) {
            Activity mainActivity = mActivity.get();
            mainActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Purchase results reach native code through the billingListener that
                            // was registered during setup.
                            client.launchPurchase(mActivity.get(), purchaseInfo);
                        }
                    }
            );
        }
    }

    /**
     * Reflects only the last setup result; it does not tell whether the client exists.
     */
    public boolean isIabSetupDone() {
        return isIabAvailable;
    }
}
