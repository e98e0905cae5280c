/*
 * Runs a Naver OAuth login for the SDK, choosing between a fresh login and a token refresh based
 * on the state the OAuth library reports. startLogin reads that state; with no login it goes
 * straight to requestOauthLogin. Otherwise it refreshes the access token on a background task when
 * a refresh token is stored. It falls back to a full login when no refresh token is stored or the
 * refresh returns no token. Both paths end in loginHandler, which tells the listener and, on
 * success, reports the login to GlinkSdk.
 */
package com.naver.glink.android.sdk.util.login.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.ui.ConfirmDialog;
import com.naver.glink.android.sdk.ui.dialog.LoadingDialog;
import com.naver.glink.android.sdk.util.login.Login;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class OAuthLoginExecutor extends com.naver.glink.android.sdk.util.login.oauth.base.LoginExecutor {

    /**
     * refresh token으로 access token을 갱신한다.
     */
    private static class RefreshTokenTask extends AsyncTask<Void, Void, String> {

        /**
         * Called on the main thread from onPostExecute with the new access token, which is empty
         * or null when the refresh gave no token.
         */
        interface RefreshCallback {
            void onTokenRefreshed(String accessToken);
        }

        private Context context;
        private RefreshCallback callback;

        RefreshTokenTask(Context context, RefreshCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts, and dismissed in deliverResult after the
            // callback has run.
            LoadingDialog.show(context, (CharSequence) null);
        }

        @Override
        protected String doInBackground(final Void... voids) {
            final OAuthLogin oauthLogin = OAuthLogin.getInstance();
            // Runs on the task's worker thread; the token it returns, possibly empty, is handed to
            // onPostExecute.
            return oauthLogin.refreshAccessToken(context);
        }

        @Override
        protected void onPostExecute(final String accesstoken) {
            deliverResult(accesstoken);
        }

        /**
         * Runs the callback first, then dismisses the loading dialog whether or not a callback was
         * given.
         */
        final protected void deliverResult(final String accessToken) {
            if (callback != null) {
                callback.onTokenRefreshed(accessToken);
            }

            LoadingDialog.dismiss();
        }
    }

    private static final String TAG = "b";

    /**
     * One handler is shared by the direct login screen and the refresh path, so both report
     * results the same way.
     */
    private final OAuthLoginHandler loginHandler;

    public OAuthLoginExecutor(final Activity activity, final Glink.OnLoggedInListener loggedInListener) {
        super(activity, loggedInListener);
        loginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                // Once the activity is gone, the listener is not told and no success is recorded.
                final Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                if (loggedInListener != null) {
                    loggedInListener.onLoggedIn(success);
                }

                if (success) {
                    GlinkSdk.handleLoginSuccess(activity);
                }

            }
        };
    }

    @Override
    public void startLogin() {

        // These debug lines are written only when logging is enabled for this tag at DEBUG level.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "login execute");
            Log.d(TAG, "alertMessage: " + alertMessage);
            Log.d(TAG, "handler: " + loginHandler);
        }

        final Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }

        Login.init((Context) activity);

        final OAuthLogin oauthLogin = OAuthLogin.getInstance();

        switch (oauthLogin.getState(activity)) {
            case NEED_LOGIN:
                requestOauthLogin(activity);
                break;
            // NEED_REFRESH_TOKEN and OK share one path: a stored refresh token is always tried
            // first, even when the state is already OK.
            case NEED_REFRESH_TOKEN:
            case OK:
                // 이 상태에서는 refresh token 유무를 먼저 확인
                final String refreshToken = oauthLogin.getRefreshToken(activity);
                if (!TextUtils.isEmpty(refreshToken)) {
                    // refresh token으로 access token 발급
                    final RefreshTokenTask task = new RefreshTokenTask(activity, new RefreshTokenTask.RefreshCallback() {

                        @Override
                        public void onTokenRefreshed(final String accessToken) {
                            // An empty token means the refresh failed, so the user is sent through
                            // a full login instead.
                            if (TextUtils.isEmpty(accessToken)) {
                                requestOauthLogin(activity);
                            } else {
                                // token을 받으면 성공으로 본다.
                                notifyLoginResult(true);
                            }

                        }
                    });
                    task.execute();
                } else {
                    requestOauthLogin(activity);
                }
                break;
            // Any other state starts nothing, and the listener is not called.
            default:
                break;
        }
    }

    /**
     * Exceptions thrown from the handler, including from the listener, are logged and not passed
     * to the caller.
     */
    private void notifyLoginResult(final boolean success) {
        try {
            loginHandler.run(success);
        } catch (Exception e) {
            Log.d("Glink", e.toString());
        }
    }

    /**
     * 네이버 로그인 요청
     *
     * @param activity Activity
     */
    private void requestOauthLogin(final Activity activity) {
        // With no alert message, the login screen opens at once. Otherwise the user must confirm
        // the message first, and dialogListener is handed to the confirm dialog.
        if (TextUtils.isEmpty(alertMessage)) {
            OAuthLogin.getInstance().startOauthLoginActivity(activity, loginHandler);
        } else {
            ConfirmDialog.show(activity.getFragmentManager(), alertMessage, new ConfirmDialog.OnConfirmListener(dialogListener) {
                @Override
                public void onConfirm(DialogInterface dialog, int which) {
                    OAuthLogin.getInstance().startOauthLoginActivity(activity, loginHandler);
                }
            });
        }
    }
}
