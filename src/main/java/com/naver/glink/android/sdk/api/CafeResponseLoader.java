/*
 * Loads the cafe information and shares it through static state: a cached response and the pending
 * request. load answers from the cache when its cafeId matches the current configuration.
 * Otherwise it starts a request unless one is already pending. Results are delivered as a
 * LoadedEvent on the event bus rather than returned.
 */
package com.naver.glink.android.sdk.api;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.util.GlinkEventBus;

public class CafeResponseLoader {
    /**
     * Non-null while a request is in flight, and cleared in its completion callback so a later
     * load can start another.
     */
    private static Request<Responses.CafeResponse> pendingRequest;
    /**
     * Set only from a response with no error, so a later failed request leaves the previous value
     * in place.
     */
    private static Responses.CafeResponse cafeResponse;

    /**
     * On the cache path, error is null. On failure, cafeResponse may be null or may hold its own
     * error.
     */
    public static class LoadedEvent {
        public final Responses.CafeResponse cafeResponse;
        public final VolleyError error;

        LoadedEvent(Responses.CafeResponse cafeResponse, VolleyError error) {
            this.cafeResponse = cafeResponse;
            this.error = error;
        }
    }

    public static void load(final Activity activity) {
        // The cache is reused only while it belongs to the configured cafe, so a changed cafe id
        // forces a reload.
        if (cafeResponse != null && cafeResponse.cafeId == GlinkSdk.getConfigure().cafeId) {
            GlinkEventBus.getInstance().post(new LoadedEvent(cafeResponse, null));
            return;
        }

        // A second call during a live request posts nothing itself and relies on the event the
        // first request will post.
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            return;
        }

        pendingRequest = Requests.cafeRequest();
        pendingRequest.execute(activity, new RequestListener<Responses.CafeResponse>() {
            @Override
            public void onFinally(Responses.CafeResponse cafeResponse, VolleyError error) {
                if (cafeResponse != null && cafeResponse.getError() == null) {
                    CafeResponseLoader.cafeResponse = cafeResponse;

                    // A menu id of -2 shows a long toast saying that menu is not configured, but
                    // the response is still cached and posted.
                    if (CafeResponseLoader.cafeResponse.noticeMenuId == -2) {
                        String message = GlinkSdk.getString(R.string.not_configured_notice_menu_id);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                    if (CafeResponseLoader.cafeResponse.eventMenuId == -2) {
                        String message = GlinkSdk.getString(R.string.not_configured_event_menu_id);
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                }

                GlinkEventBus.getInstance().post(new LoadedEvent(cafeResponse, error));

                pendingRequest = null;
            }
        });
    }

    /**
     * Returns null until a load has succeeded.
     */
    public static Responses.CafeResponse getCafeResponse() {
        return cafeResponse;
    }
}
