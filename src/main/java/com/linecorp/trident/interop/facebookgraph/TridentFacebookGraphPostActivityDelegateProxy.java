/*
 * Receives the outcome of a feed share and forwards it to native code with the ctx and id fixed at
 * construction. Success passes the post id with code 0, cancel passes code -1 with a fixed
 * message, and error passes code -2 with the exception's string form. The activity reference is
 * stored but never read.
 */
package com.linecorp.trident.interop.facebookgraph;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import java.lang.ref.WeakReference;

public class TridentFacebookGraphPostActivityDelegateProxy implements FacebookCallback<Sharer.Result> {
    private final long ctx;
    private final long id;
    private final WeakReference<Activity> mActivity;

    TridentFacebookGraphPostActivityDelegateProxy(long ctx, long id, Activity activity) {
        this.ctx = ctx;
        this.id = id;
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onSuccess(Sharer.Result success) {
        String postId = success.getPostId();
        nativeCall(ctx, id, true, postId, 0, "");
    }

    @Override
    public void onCancel() {
        nativeCall(ctx, id, false, "", -1, "POST ACTIVITY CANCELED BY USER");
    }

    @Override
    public void onError(FacebookException error) {
        nativeCall(ctx, id, false, "", -2, error.toString());
    }

    /**
     * @param resultCode
     * 0 : success
     * -1 : canceled
     * -2 : error
     */
    private static native void nativeCall(long ref, long id, boolean success, String data, int resultCode, String exceptionMsg);
}
