/*
 * Receives the outcome of a game request dialog and forwards it to native code with the ctx and id
 * fixed at construction. It uses code 0 for success, -1 for cancel and -2 for error, and the
 * activity reference is stored but never read.
 */
package com.linecorp.trident.interop.facebookgraph;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

import java.lang.ref.WeakReference;

public class TridentFacebookGraphSendGameRequestDelegateProxy implements FacebookCallback<GameRequestDialog.Result> {
    private final long ctx;
    private final long id;
    private final WeakReference<Activity> mActivity;

    TridentFacebookGraphSendGameRequestDelegateProxy(long ctx, long id, Activity activity) {
        this.ctx = ctx;
        this.id = id;
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onSuccess(GameRequestDialog.Result success) {
        String requestId = "";
        // Recipient ids are joined with semicolons and no trailing separator, e.g. recipients a,
        // b, c give "a;b;c"; no recipients give an empty string.
        for(int i = 0; i < success.getRequestRecipients().size(); i++) {
            requestId += success.getRequestRecipients().get(i);

            if(i != success.getRequestRecipients().size() - 1) {
                requestId += ";";
            }
        }

        nativeCall(ctx, id, true, requestId, 0, "");
    }

    @Override
    public void onCancel() {
        nativeCall(ctx, id, false, "", -1, "SEND GAME REQUEST CANCELED BY USER");
    }

    @Override
    public void onError(FacebookException error) {
        nativeCall(ctx, id, false, "", -2, error.toString());
    }

    private static native void nativeCall(long ref, long id, boolean success, String data, int resultCode, String exceptionMsg);
}
