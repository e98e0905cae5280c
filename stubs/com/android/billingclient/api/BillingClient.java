/*
 * Stand-in for the Play Billing library (a billing service, not rebuilt): a client of one store that
 * every client in the process shares. The store offers the products that a test's own call offers;
 * a launched purchase ends as the user cancelling, unless a test's own call has the user pay for the
 * next one; what is bought stays owned until it is consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** What the store keeps of one purchase. */
    private static final class Receipt {
        final String type;
        final Map<String, Object> fields = new LinkedHashMap<>();
        boolean acknowledged;
        boolean consumed;

        Receipt(String type) {
            this.type = type;
        }
    }

    private static final Map<String, SkuDetails> offered = new HashMap<>();
    private static final Map<String, Receipt> receipts = new LinkedHashMap<>();
    private static BillingResult nextConnection;
    private static boolean payForNext;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** A test's own call: the store offers this product. */
    public static void offer(SkuDetails details) {
        synchronized (receipts) {
            offered.put(details.getSku(), details);
        }
    }

    /** A test's own call: the next connection to the store ends with this answer. */
    public static void failNextConnection(int responseCode, String debugMessage) {
        synchronized (receipts) {
            nextConnection = result(responseCode, debugMessage);
        }
    }

    /** A test's own call: the user pays for the next purchase that is launched. */
    public static void payForNextPurchase() {
        synchronized (receipts) {
            payForNext = true;
        }
    }

    /**
     * The context is ignored here, while the real builder keeps it for the client it builds.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers at once on the caller's thread and never calls onBillingServiceDisconnected. The
     * real client answers later through the listener.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult result;
        synchronized (receipts) {
            result = nextConnection != null ? nextConnection : result(BillingResponseCode.OK, "");
            nextConnection = null;
        }
        ready = result.getResponseCode() == BillingResponseCode.OK;
        stateListener.onBillingSetupFinished(result);
    }

    /**
     * Answers synchronously on the caller's thread, while the real client answers asynchronously.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        synchronized (receipts) {
            for (String sku : params.skus) {
                SkuDetails details = offered.get(sku);
                if (details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    /**
     * The activity is ignored and no purchase screen is shown. The purchases listener is called
     * before this method returns, whereas the real library calls it after the user finishes the
     * flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        Purchase purchase = null;
        synchronized (receipts) {
            if (payForNext) {
                payForNext = false;
                String token = "token-" + (receipts.size() + 1);
                Receipt receipt = new Receipt(params.skuDetails.getType());
                receipt.fields.put("orderId", "GPA.0000-" + (receipts.size() + 1));
                receipt.fields.put("productId", params.skuDetails.getSku());
                receipt.fields.put("purchaseToken", token);
                receipt.fields.put("obfuscatedProfileId", params.obfuscatedProfileId);
                Receipt old = receipts.get(params.oldPurchaseToken);
                if (old != null) {
                    old.consumed = true;
                }
                receipts.put(token, receipt);
                purchase = purchase(receipt);
            }
        }
        if (purchase == null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user cancelled the purchase"), null);
        } else {
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(settle(params.purchaseToken, true), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(settle(params.purchaseToken, false));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (receipts) {
            for (Receipt receipt : receipts.values()) {
                if (!receipt.consumed && receipt.type.equals(skuType)) {
                    owned.add(purchase(receipt));
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), owned);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        if (!ready) {
            responseListener.onPurchaseHistoryResponse(disconnected(), null);
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (receipts) {
            for (Receipt receipt : receipts.values()) {
                if (receipt.type.equals(skuType)) {
                    records.add(new PurchaseHistoryRecord(purchase(receipt).getOriginalJson()));
                }
            }
        }
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records);
    }

    /** Consumes or acknowledges an owned purchase. */
    private BillingResult settle(String purchaseToken, boolean consume) {
        if (!ready) {
            return disconnected();
        }
        synchronized (receipts) {
            Receipt receipt = receipts.get(purchaseToken);
            if (receipt == null || receipt.consumed) {
                return result(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned");
            }
            receipt.consumed = consume;
            receipt.acknowledged = true;
        }
        return result(BillingResponseCode.OK, "");
    }

    private static Purchase purchase(Receipt receipt) {
        Map<String, Object> fields = new LinkedHashMap<>(receipt.fields);
        fields.put("acknowledged", receipt.acknowledged);
        try {
            return new Purchase(new JSONObject(fields).toString(), "signature-" + fields.get("purchaseToken"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The service is disconnected");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing. The real builder records the call, and its build throws without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener set. The real build throws when the listener is missing or
         * pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
