/*
 * Plays the native game against TridentBillingDelegateProxy. The test creates the proxy with ref
 * 42 and a game activity, calls it with numbered call ids, and reads what comes back through the
 * shadowed native callbacks, one text line per call in calls. Store behaviour comes from the
 * stubbed BillingClient, whose static offers are filled in setUp. The LINE billing client's HTTP
 * traffic is sent to a local HttpServer by swapping its URL stream handler through reflection
 * right after init. Callbacks arrive on server threads or the main looper, so every check polls
 * through await, which keeps idling the main looper.
 */
package com.linecorp.trident.interop.billing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.linecorp.LGCC.GameHost;
import com.linecorp.billing.google.api.LineBillingResponseStatus;
import com.linecorp.billing.google.api.LineBillingRestoreResult;
import com.linecorp.billing.google.api.LineBillingSubsResult;
import com.linecorp.billing.google.api.internal.LineBillingClientImpl;
import com.linecorp.billing.google.data.PurchaseInfo;
import com.linecorp.billing.google.data.SubscriptionInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the native game: creates the proxy with the game's activity and calls it as native code does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TridentBillingDelegateProxyTest.ShadowProxy.class)
public class TridentBillingDelegateProxyTest {
    /** What reaches the native game, one line a call. */
    static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    /**
     * Each line reads id, success, userData, status and errorMessage separated by spaces. Empty
     * user data and an empty message therefore give a double and a trailing space, as in "1 true
     * SUCCESS ".
     */
    @Implements(TridentBillingDelegateProxy.class)
    public static class ShadowProxy {
        @Implementation
        protected static void nativeCall(long ref, long id, boolean success, String userData,
                                         LineBillingResponseStatus status, String errorMessage) {
            calls.add(id + " " + success + " " + userData + " " + status + " " + errorMessage);
        }

        /**
         * Only the SKUs of the returned details are kept. A null list prints as [], which is how a
         * failed lookup looks: "2 false [] ...".
         */
        @Implementation
        protected static void nativeCallProductInfoList(long ref, long id, boolean success, List<SkuDetails> list,
                                                        int responseCode, String errorMessage) {
            List<String> skus = new ArrayList<>();
            for (SkuDetails details : list == null ? Collections.<SkuDetails>emptyList() : list) {
                skus.add(details.getSku());
            }
            // The response code is printed exactly as the proxy passes it. The tests expect the
            // same value whether the lookup succeeds or fails.
            calls.add(id + " " + success + " " + skus + " " + responseCode + " " + errorMessage);
        }
    }

    private BillingServer server;
    private TridentBillingDelegateProxy proxy;

    @Before
    public void setUp() throws Exception {
        // calls is static and shared by every test, so lines left from an earlier test would
        // otherwise be read as this test's answers.
        calls.clear();
        server = new BillingServer();
        // gem10 is an in-app product and pass is a subscription. The stub keys offers by SKU, so
        // offering them again in each setUp replaces the entries instead of adding copies.
        BillingClient.offer(new SkuDetails("{\"productId\":\"gem10\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
        BillingClient.offer(new SkuDetails("{\"productId\":\"pass\",\"type\":\"subs\",\"price\":\"$4.99\"}"));
        proxy = new TridentBillingDelegateProxy(42L, GameHost.startTuna());
    }

    @After
    public void tearDown() {
        // The server is bound to a new free port in every setUp. stop(0) closes it right away,
        // without waiting for open exchanges.
        server.http.stop(0);
    }

    /** Sets the client up, as native code does, and points its billing server at the stand-in. */
    private LineBillingClientImpl init(long id) throws Exception {
        proxy.initLineBillingClient(id, true, "hash-1");
        // Reads the private fields client, httpClient and urlStreamHandler by name. Renaming any
        // of them makes init fail with NoSuchFieldException. The client read here is the one
        // initLineBillingClient has just created.
        LineBillingClientImpl client = (LineBillingClientImpl) field(proxy, "client");
        Object httpClient = field(client.getBillingGateway(), "httpClient");
        Field handler = httpClient.getClass().getDeclaredField("urlStreamHandler");
        handler.setAccessible(true);
        handler.set(httpClient, server.handler());
        return client;
    }

    @Test
    public void setupThenProductInfoReachTheGame() throws Exception {
        init(1);
        // Setup succeeds because the stub's connection answers OK unless a test asked for a
        // failure. User data and error message are both empty.
        assertEquals("1 true  SUCCESS ", await(calls::poll));
        assertTrue(proxy.isIabSetupDone());

        // "gone" is not offered and "pass" is a subscription, which the stub's type filter
        // excludes. Only gem10 comes back.
        proxy.getProductInfo(2, new ArrayList<>(Arrays.asList("gem10", "pass", "gone")));
        assertEquals("2 true [gem10] -62226 ", await(calls::poll));
    }

    @Test
    public void failedSetupReportsItsCodeAndProductInfoFails() throws Exception {
        // Only the next connection fails, with code 3, which shows up as FAILURE [3]. The stub
        // client then stays not ready, so the product query gets its disconnected answer, code -1.
        BillingClient.failNextConnection(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Billing is unavailable");
        init(1);
        assertEquals("1 false  FAILURE [3] Billing is unavailable", await(calls::poll));
        assertFalse(proxy.isIabSetupDone());

        proxy.getProductInfo(2, new ArrayList<>(Collections.singletonList("gem10")));
        assertEquals("2 false [] -62226 [-1] The service is disconnected", await(calls::poll));
    }

    @Test
    public void paidPurchaseIsConfirmedConsumedAndReported() throws Exception {
        LineBillingClientImpl client = init(1);
        await(calls::poll);
        // Without this the stub treats the launched purchase as cancelled by the user. With it, a
        // receipt is created and reported as paid.
        BillingClient.payForNextPurchase();
        proxy.purchaseItem(3, new PurchaseInfo("gem10", true, "ORDER-1", "slot=2", "inapp", null, "", null));

        assertEquals("3 true slot=2 SUCCESS ", await(calls::poll));
        // Read without await: the success line is expected only after the confirm request was
        // answered, so the request is already recorded. The body shows the product JSON and
        // iabVersion=4.
        String confirm = server.request("/purchase/ORDER-1/confirm");
        assertTrue(confirm, confirm.contains("\"productId\":\"gem10\"") && confirm.contains("iabVersion=4"));
        // After confirming, the purchase must be consumed. The stub then stops listing it, and
        // await keeps polling while isEmpty is still false.
        await(() -> owned(client, "inapp", "gem10").isEmpty());
    }

    @Test
    public void unpaidPurchaseReportsTheCancel() throws Exception {
        init(1);
        await(calls::poll);
        proxy.purchaseItem(3, new PurchaseInfo("gem10", true, "ORDER-2", "slot=2", "inapp", null, "", null));

        // No payment was set up, so the stub reports USER_CANCELED (code 1). The test expects no
        // request at all to reach the server.
        assertEquals("3 false  CANCEL [1] The user cancelled the purchase. \nThe purchase was cancelled.",
                await(calls::poll));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void serverErrorsFailThePurchaseThenConfirmRetriesAndRecoversIt() throws Exception {
        LineBillingClientImpl client = init(1);
        await(calls::poll);
        // Set after init, the new hash must show up in the error log that the rejected confirm
        // sends.
        proxy.setUserHash("hash-2");
        server.confirmAnswers.add("{\"status\":\"1\",\"msg\":\"receipt rejected\"}");
        BillingClient.payForNextPurchase();
        // The first confirm answer has status 1, so the game hears FAILURE. The purchase is left
        // unconsumed and a log entry with L2_003 is posted.
        proxy.purchaseItem(4, new PurchaseInfo("gem10", true, "ORDER-3", "u", "inapp", null, "", null));

        assertEquals("4 false u FAILURE ", await(calls::poll));
        String log = await(() -> server.request("/register/log"));
        assertTrue(log, log.contains("\"errorCode\":\"L2_003\"") && log.contains("\"userHash\":\"hash-2\""));
        // The rejected purchase was not consumed, so it is still owned. It is handed back inside
        // PurchaseInfo for the manual confirms below.
        Purchase unconfirmed = owned(client, "inapp", "gem10").get(0);

        // A non-JSON answer becomes the HTTP status. A 500 is reported as SERVER_ERROR under the
        // original id 4 and user data u.
        server.confirmAnswers.add("500");
        client.confirmPurchase(new PurchaseInfo("gem10", true, "ORDER-3", "u", "inapp", null, "", unconfirmed));
        assertEquals("4 false u SERVER_ERROR ", await(calls::poll));

        // Traced to the count of 4: one request for the rejected purchase, one for the 500, then
        // two for the retriable status 9, whose retry finds the queue empty and gets the default
        // status 0.
        server.confirmAnswers.add("{\"status\":\"9\",\"retriable\":true}");
        client.confirmPurchase(new PurchaseInfo("gem10", true, "ORDER-3", "u", "inapp", null, "", unconfirmed));
        assertEquals("4 true u SUCCESS ", await(calls::poll));
        assertEquals(4, server.count("/purchase/ORDER-3/confirm"));
        await(() -> owned(client, "inapp", "gem10").isEmpty());
    }

    @Test
    public void subscriptionIsValidatedCancelledAndRestored() throws Exception {
        LineBillingClientImpl client = init(1);
        await(calls::poll);
        BillingClient.payForNextPurchase();
        // Not consumable. The stub keeps subscriptions owned once acknowledged, and the await
        // below waits until the listed purchase reports acknowledged.
        proxy.purchaseItem(5, new PurchaseInfo("pass", false, "ORDER-4", "", "subs", null, "", null));
        assertEquals("5 true  SUCCESS ", await(calls::poll));
        Purchase subscription = await(() -> {
            List<Purchase> owned = owned(client, "subs", "pass");
            return owned.isEmpty() || !owned.get(0).isAcknowledged() ? null : owned.get(0);
        });

        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        client.validateSubscriptionAsync("pass", result -> add(results, result));
        assertTrue(((LineBillingSubsResult) await(results::poll)).isSuccess());
        assertEquals(2, server.count("/subscription/ORDER-4/confirm"));

        // The cancel request carries the hash from init (hash-1) and the given reason.
        client.cancelSubscriptionAsync(new SubscriptionInfo(subscription, "moving"), result -> add(results, result));
        LineBillingSubsResult cancelled = (LineBillingSubsResult) await(results::poll);
        assertEquals("The purchase was cancelled.", cancelled.getLineBillingMessage());
        String cancel = server.request("/subscription/ORDER-4/cancel");
        assertTrue(cancel, cancel.contains("userHash=hash-1") && cancel.contains("reason=moving"));

        // The server answers the restore by echoing every receipt it was sent. The restored
        // products must therefore include the stub's order id for this subscription, with
        // purchaseState 0.
        client.restorePurchasesAsync(new PurchaseInfo("", false, "RESTORE-1", "", "subs", null, "", null),
                result -> add(results, result));
        LineBillingRestoreResult restored = (LineBillingRestoreResult) await(results::poll);
        assertEquals("Your purchases were restored.", restored.getLineBillingMessage());
        assertTrue(restored.getProducts().toString(), restored.getProducts().toString().contains(
                "googleOrderId=" + subscription.getOrderId() + ", purchaseState=0, sku=pass"));
    }

    /**
     * The client's callbacks are Kotlin functions that must return Unit.
     */
    private static Unit add(BlockingQueue<Object> results, Object result) {
        results.add(result);
        return Unit.INSTANCE;
    }

    /**
     * Lists the owned purchases of one SKU. The stub lists only receipts of the given type that
     * are not consumed.
     */
    private static List<Purchase> owned(LineBillingClientImpl client, String type, String sku) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : client.queryPurchases(type).getPurchasesList()) {
            if (purchase.getSku().equals(sku)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * would not be found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main thread until the answer comes (false and null are no answer yet). */
    private static <T> T await(Supplier<T> answer) throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep, about ten seconds. Each round first runs the tasks
        // queued on the main looper so that callbacks posted there can happen. Because
        // Boolean.FALSE counts as no answer, a boolean supplier works as a wait-until condition.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = answer.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer came");
    }

    /**
     * Stand-in for the billing server on this machine: answers confirm (the next of confirmAnswers,
     * a status or an HTTP error code, else "0"), restore (each receipt posted as a restored product),
     * subscription cancel and log calls as the client's parsers expect.
     */
    static final class BillingServer {
        final HttpServer http;
        /**
         * Written from the server's handler thread and read from the test thread, hence the
         * concurrent queues. Each entry is "path body".
         */
        final Queue<String> requests = new ConcurrentLinkedQueue<>();
        final Queue<String> confirmAnswers = new ConcurrentLinkedQueue<>();

        BillingServer() throws IOException {
            // Port 0 lets the system pick a free port. handler reads the port back from the bound
            // address.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::answer);
            http.start();
        }

        /** The client's https URLs, whatever their host, go to this server. */
        URLStreamHandler handler() {
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Keeps the path and query from getFile and replaces scheme, host and port. An
                    // https request to any host therefore becomes plain http to this server.
                    return new URL("http", "127.0.0.1", http.getAddress().getPort(), url.getFile()).openConnection();
                }
            };
        }

        String request(String path) {
            for (String request : requests) {
                // The trailing space stops a path from matching a longer path that starts the same
                // way. Returns null when no such request was made.
                if (request.startsWith(path + " ")) {
                    return request;
                }
            }
            return null;
        }

        int count(String path) {
            int count = 0;
            for (String request : requests) {
                count += request.startsWith(path + " ") ? 1 : 0;
            }
            return count;
        }

        private void answer(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            // The whole body is URL-decoded, so form fields and the JSON inside them read as plain
            // text for the contains checks.
            String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), UTF_8), UTF_8);
            requests.add(path + " " + body);
            String answer = "{\"status\":\"0\"}";
            if (path.startsWith("/restore/")) {
                answer = restored(body);
            } else if (path.endsWith("/confirm") && !confirmAnswers.isEmpty()) {
                answer = confirmAnswers.poll();
            }
            byte[] bytes = answer.getBytes(UTF_8);
            // Answers starting with a brace are sent with status 200. Any other answer must be a
            // number and becomes the status code, with the same text as its body.
            exchange.sendResponseHeaders(answer.startsWith("{") ? 200 : Integer.parseInt(answer), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        /** Each receipt posted comes back as a restored product. */
        private static String restored(String body) throws IOException {
            try {
                List<JSONObject> products = new ArrayList<>();
                // Matches only brace pairs with no braces inside them. Each flat receipt object in
                // the body becomes one product, so two posted receipts give two products.
                Matcher receipt = Pattern.compile("\\{[^{}]*\\}").matcher(body);
                while (receipt.find()) {
                    JSONObject purchase = new JSONObject(receipt.group());
                    products.add(new JSONObject().put("status", "0").put("purchaseState", "0")
                            .put("originalStoreOrderNo", purchase.getString("orderId"))
                            .put("productId", purchase.getString("productId")));
                }
                return new JSONObject().put("status", "0").put("products", new JSONArray(products)).toString();
            } catch (JSONException e) {
                // The handler may throw only IOException, so JSON errors are wrapped in one.
                throw new IOException(e);
            }
        }
    }
}
