/*
 * Runs one HTTP API call and reports its outcome through a ResultCallback. execute loads the
 * stored access token when one is required, opens a connection to the spec's URL with the
 * configured SSL socket factory and the token header, then lets the subclass send the request in
 * writeBody and turn the reply into a result in parseResponse. Errors go to onError, except an
 * expired-token error on ordinary calls, which is reported only through the boolean return value.
 */
package jp.elvivan.android.sdk.api.request;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.Phase;
import jp.elvivan.android.sdk.internal.AccessTokenManager;
import jp.elvivan.android.sdk.internal.api.RequestSpec;
import jp.elvivan.android.sdk.internal.api.ResultCallback;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.exception.LineSdkApiServerError;
import jp.elvivan.android.sdk.model.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<RO> {
    /**
     * When true, execute loads the stored token before connecting and sends it as
     * X-Line-ChannelToken; a missing token fails the call before any connection opens.
     */
    private final boolean useAccessToken;
    private final SSLSocketFactory sslSocketFactory;

    protected ApiRequest(boolean useAccessToken, SSLSocketFactory sslSocketFactory) {
        this.useAccessToken = useAccessToken;
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * A body with statusCode 401 yields an error with code 401, while a missing statusCode falls
     * back to -1 and gives null. Any exception while reading or parsing is swallowed and also
     * gives null, so callers must accept a null server error.
     */
    protected static LineSdkApiServerError parseServerError(HttpURLConnection connection) {
        try {
            JSONObject json = ResponseParser.parseJsonBody(connection);
            if (json != null) {
                int code = json.optInt("statusCode", -1);
                String message = json.optString("statusMessage");
                if (code >= 0 && message != null) {
                    return new LineSdkApiServerError(code, message);
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    protected static void connect(HttpURLConnection connection) throws IOException {
        connection.getURL();
        connection.connect();
    }

    /**
     * The spec is not consulted; the token always comes from the shared AccessTokenManager.
     */
    protected String getAccessToken(RequestSpec spec) throws LineSdkApiException {
        AccessToken accessToken = AccessTokenManager.getInstance().getAccessToken();
        if (accessToken == null || accessToken.accessToken == null) {
            throw new LineSdkApiException(LineSdkApiError.NOT_FOUND_ACCESS_TOKEN);
        }

        return accessToken.accessToken;
    }

    protected String buildUrl(RequestSpec spec) {
        return URLBuilder.build(spec);
    }

    protected abstract void writeBody(HttpURLConnection connection, RequestSpec spec,
                                      ResultCallback<RO> callback) throws Exception;

    protected abstract RO parseResponse(HttpURLConnection connection) throws Exception;

    /**
     * Returns true only when the reply signalled an expired token on a request other than token
     * fetch, refresh, logout or OTP; then neither onSuccess nor onError runs. Otherwise it returns
     * false after at most one callback.
     */
    protected final boolean execute(RequestSpec spec,
                                    ResultCallback<?> callback) {
        HttpURLConnection connection = null;
        boolean accessTokenExpired = false;
        try {
            String accessToken = null;
            if (useAccessToken) {
                accessToken = getAccessToken(spec);
            }

            connection = ResponseParser.openConnection(buildUrl(spec));

            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                // host names are verified in the beta phase too, by the default verifier
                if ((LineSdkContextManager.getSdkContext().getPhase() == Phase.BETA)) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                        }
                    });
                }
            }

            if (useAccessToken) {
                connection.setRequestProperty("X-Line-ChannelToken", accessToken);
            }

            writeBody(connection, spec, (ResultCallback<RO>) callback);
            // Reading the header fields makes the connection finish the request and receive the
            // response status and headers before parsing begins.
            connection.getHeaderFields();

            Object result = null;
            try {
                result = parseResponse(connection);
            } catch (JSONException e) {
                throw new LineSdkApiException(LineSdkApiError.ILLEGAL_RESPONSE, e);
            } catch (LineSdkApiException e) {
                // Token-management and OTP requests never count as expired-token cases, so their
                // API errors are always rethrown.
                switch (spec.type) {
                    case GET_ACCESS_TOKEN:
                    case REFRESH_ACCESS_TOKEN:
                    case LOGOUT:
                    case GET_OTP:
                        break;

                    default:
                        accessTokenExpired = e.isAccessTokenExpired();
                        break;
                }

                if (!accessTokenExpired) {
                    throw e;
                }
            }
            if (!accessTokenExpired && callback != null) {
                ((ResultCallback)callback).onSuccess(result);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return accessTokenExpired;
    }

}
