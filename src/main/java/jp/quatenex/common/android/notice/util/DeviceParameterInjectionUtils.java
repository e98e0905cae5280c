/*
 * Recognises customer-support form URLs and, for a WebView showing one, adds three hidden inputs
 * to the page's form named inquiryForm: lineInfo, phone and mail. lineInfo is a tab-separated
 * device summary encoded as Base64. It holds the member id, OS version, model, app version, a
 * device token, the user hash, the Base64 carrier name, the network type and a local IP address,
 * each with its own fallback. The helpers read system services from the WebView's Context. Each
 * input is added by a separate script run on the WebView, in a fixed order. The class keeps no
 * mutable state; it only has constants.
 */
package jp.quatenex.common.android.notice.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.util.security.MessageDigestUtils;

/**
 * CSフォーム用のデバイスパラメータの注入処理ユーティリティ 
 *
 */
public class DeviceParameterInjectionUtils {

    private static final String TAG = "DeviceParameterInjectionUtils";

    /** Legacy Form URL : beta */
    @Deprecated
    private static final Pattern LEGACY_CONTACT_US_URL_PATTERN_BETA = Pattern.compile("^https://((line|line-web)[.]beta[.]naver[.]jp/cs/|contact[.]line-beta[.]me/|beta[.]m[.]help[.]naver[.]com/lineapp/).*");
    /** Legacy Form URL : real */
    @Deprecated
    private static final Pattern LEGACY_CONTACT_US_URL_PATTERN_REAL = Pattern.compile("^https://((line|line-web)[.]naver[.]jp/cs/|contact[.]line[.]me/|m[.]help[.]naver[.]com/lineapp/).*");
    /** CustomerSupport 2.0 form : beta */
    private static final Uri CS_FORM_2_0_URL_BETA = Uri.parse("https://contact-cc.line-beta.me/");
    /** CustomerSupport 2.0 form : real */
    private static final Uri CS_FORM_2_0_URL_REAL = Uri.parse("https://contact-cc.line.me/");

    /**
     * Carrier name used when the SIM is not ready or reports an empty operator name.
     */
    static final String OPERATOR_NAME_UNKNOWN = "UNKNOWN";

    /**
     * Compared with the extra info of the active mobile network; a match makes the carrier name
     * read "LINE Mobile".
     */
    private static final String ACCESS_POINT_NAME_MVNO_LINE_MOBILE_JP = "line.me";

    private DeviceParameterInjectionUtils() {}

    public static boolean isCsFormUrl(String url) {
        return LEGACY_CONTACT_US_URL_PATTERN_BETA.matcher(url).matches()
                || LEGACY_CONTACT_US_URL_PATTERN_REAL.matcher(url).matches()
                || isCsForm20Url(url);
    }

    /**
     * Only scheme and authority are compared, so any path or query passes. Both comparisons are
     * case-sensitive, and an authority with an explicit port no longer equals the constant. equals
     * is called on the constant, so a URL without a scheme simply yields false.
     */
    public static boolean isCsForm20Url(String url) {
        Uri uri = Uri.parse(url);
        if (CS_FORM_2_0_URL_REAL.getScheme().equals(uri.getScheme())
                && CS_FORM_2_0_URL_REAL.getAuthority().equals(uri.getAuthority())) {
            return true;
        }
        if (CS_FORM_2_0_URL_BETA.getScheme().equals(uri.getScheme())
                && CS_FORM_2_0_URL_BETA.getAuthority().equals(uri.getAuthority())) {
            return true;
        }
        return false;
    }

    /**
     * カスタマーサポートフォームへアクセスするときに、遷移先へデバイス情報を渡すための処理を行う
     * 
     * @param target カスタマーサポートフォームを表示するWebview
     */
    public static void injectDeviceParameterToCsForm(final WebView target, String mid, String phoneNumber, String email, String userHash, String udid) {
        // Without a WebView there is nothing to inject into, so no device data is even collected.
        if(target == null) {
            return;
        }

        // The member id falls back first to the configured user id and then to the literal
        // "unknown", so lineInfo always starts with a non-empty field.
        String userId = LineNoticeConfig.getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = "unknown";
        }
        String midForDeviceInfo = TextUtils.isEmpty(mid) ? userId : mid;
        // The cached hash may itself be empty; getDeviceStatusInfo then writes an empty userHash
        // field.
        String userHashForDeviceInfo = TextUtils.isEmpty(userHash) ? LineNoticeConfig.getUserHashCache() : userHash;

        String deviceStatusInfo = getDeviceStatusInfo(target.getContext(), midForDeviceInfo, userHashForDeviceInfo, udid);
        if(LineNoticeConfig.isDebug()) {
            Log.d(TAG, "Device Info: " + deviceStatusInfo);
        }
        String paramLineInfo;
        try {
            // NO_WRAP keeps the Base64 text on one line. Its alphabet has no quote, backslash or
            // newline, so it survives the JS string literal unchanged.
            paramLineInfo = Base64.encodeToString(deviceStatusInfo.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        executeJavascript(target, makeCsParameterValueInjectionJs("lineInfo", paramLineInfo));

        // Null or empty becomes "", so the phone input is still added, with an empty value.
        if(TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        }
        if(LineNoticeConfig.isDebug()) {
            Log.v(TAG, "Phone number: " + phoneNumber);
        }
        executeJavascript(target, makeCsParameterValueInjectionJs("phone", phoneNumber));

        if(TextUtils.isEmpty(email)) {
            email = "";
        }
        if(LineNoticeConfig.isDebug()) {
            Log.v(TAG, "Mail address: " + email);
        }
        executeJavascript(target, makeCsParameterValueInjectionJs("mail", email));
    }

    /**
     * Builds a javascript: URL that creates a hidden input and appends it to the first element
     * named inquiryForm. Only the value is escaped. The name goes in as is, so it must not contain
     * a quote or backslash; the callers pass fixed words.
     */
    private static String makeCsParameterValueInjectionJs(String name, String value) {
        return "javascript:var i = document.createElement('input');"
        + "i.type='hidden';"
        + "i.name='"+ name +"';"
        + "i.value='"+ escapeJsString(value) +"';"
        + "var f = document.getElementsByName('inquiryForm')[0];"
        + "f.appendChild(i);";
    }

    // シングルクォートのJS文字列内に安全に埋め込めるようにエスケープする
    private static String escapeJsString(String value) {
        // Null is returned as null, which string concatenation would render as "null". Callers
        // replace null phone and email with "" beforehand.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. For example, "a'b\nc" becomes a\'b\\nc in the JS source.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * Webviewで開くCSフォーム用のデバイス関連の情報を取得する。
     * 
     * @param context
     * @param mid
     * @param userHash
     * @param udid
     * @return
     */
    /* package */ static String getDeviceStatusInfo(Context context, String mid, String userHash, String udid) {
        final String trustId = TextUtils.isEmpty(userHash) ? "" : userHash;
        final String osVersion = Build.VERSION.RELEASE;
        final String deviceName = Build.MODEL;
        // Without a udid the token is derived from ANDROID_ID, and that path throws a
        // RuntimeException when ANDROID_ID is empty.
        final String deviceToken = TextUtils.isEmpty(udid) ? getDeviceTokenNew(context) : udid;
        String appVersion = "";
        // If the package cannot be found, the app version field is left as "".
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_META_DATA );
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String operatorName = getCarrierName(context);
        String carrierName;
        try {
            // Base64 keeps a tab or non-ASCII text in the operator name from breaking the
            // tab-separated layout.
            carrierName = Base64.encodeToString(operatorName.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // Wi-Fi is checked before mobile. An active network of any other type, or none, gives
        // UNKNOWN.
        NetworkType networkType = DeviceParameterInjectionUtils.isWifi(context)
                ? NetworkType.WIFI
                : (DeviceParameterInjectionUtils.isMobileNetwork(context)
                        ? NetworkType.CELLULAR : NetworkType.UNKNOWN);
        String ipAddress = getIpAddress();

        StringBuilder builder = new StringBuilder();
        builder.append(mid).append("\t");       // MID
        builder.append(osVersion).append("\t");      // android OS  version
        // Tabs are the field separator, so they are removed from the model name.
        builder.append(deviceName.replaceAll("\t", "")).append("\t");          // 機種名
        builder.append(appVersion).append("\t");         // LINEのアプリバージョン 
        builder.append(deviceToken).append("\t");        // 機種識別用トークン
        builder.append(trustId).append("\t");          // userHash
        builder.append(carrierName).append("\t");// キャリア名
        builder.append(networkType.getTypeName()).append("\t");  // 回線
        builder.append(ipAddress);
        return builder.toString();
    }

    /**
     * Returns the result of MessageDigestUtils.getMD5Hash applied to ANDROID_ID. It throws a
     * RuntimeException rather than returning a token when ANDROID_ID is null or empty.
     */
    public static String getDeviceTokenNew(Context context) {
        String androidId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
        if (!StringUtils.isNotEmpty(androidId)) {
            throw new RuntimeException("device id is null...!!!");
        }        
        return MessageDigestUtils.getMD5Hash(androidId);
    }

    /**
     * Returns the host address of the first address, in enumeration order, that is not the
     * wildcard, loopback or link-local address; it can be an IPv4 or IPv6 address. Returns null
     * when no address qualifies or a SocketException occurs.
     */
    public static String getLocalIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isAnyLocalAddress() == false && inetAddress.isLoopbackAddress() == false && inetAddress.isLinkLocalAddress() == false) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            if (LineNoticeConfig.isDebug()) {
                Log.w(TAG, ex);
            }
        }

        return null;
    }

    /** @return ネットワークがモバイル回線に接続されてるかどうかを返す。 */
    public static final boolean isMobileNetwork(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && (network.getType() == ConnectivityManager.TYPE_MOBILE || network.getType() == ConnectivityManager.TYPE_WIMAX)) {
                result = true;
            }
        }
        return result;
    }

    /** @return ネットワークがWi-Fi に接続されてるかどうかを返す。 */
    public static boolean isWifi(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        }
        return result;
    }

    /**
     * getTypeName supplies the text written into the network field of the device summary.
     */
    enum NetworkType {
        CELLULAR("CELLULAR"),
        WIFI("WIFI"),
        UNKNOWN("UNKNOWN");

        private final String networkType;

        private NetworkType(String key) {
            this.networkType = key;
        }

        String getTypeName() {
            return networkType;
        }
    }

    /**
     * The operator name is read only when the SIM state is READY. In that case an active mobile
     * network whose extra info equals the LINE Mobile APN overrides it with "LINE Mobile". Any
     * empty result becomes OPERATOR_NAME_UNKNOWN.
     */
    private static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperatorName = null;
        int simState = manager.getSimState();

        if (simState == TelephonyManager.SIM_STATE_READY) { // 正常
            if (isMaybeLineMobile(context)) {
                simOperatorName = "LINE Mobile";
            } else {
                simOperatorName = manager.getSimOperatorName();
            }
        }

        if (TextUtils.isEmpty(simOperatorName)) {
            simOperatorName = OPERATOR_NAME_UNKNOWN;
        }
        return simOperatorName;
    }

    /**
     * モバイル回線のextra infoがLINEモバイルのAPN名ならLINEモバイルとみなす
     */
    private static boolean isMaybeLineMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null) {
            return false;
        }

        switch (network.getType())
        {
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_WIMAX:
            return ACCESS_POINT_NAME_MVNO_LINE_MOBILE_JP.equals(network.getExtraInfo());

        default:
            return false;
        }
    }

    /**
     * Falls back to the loopback literal so the last field of the summary is never empty.
     */
    private static String getIpAddress() {
        String ipAddr = getLocalIPAddress();
        if (TextUtils.isEmpty(ipAddr)) {
            ipAddr = "127.0.0.1";
        }
        return ipAddr;
    }

    /**
     * On KitKat and later, evaluateJavascript runs the script and its result is discarded. Older
     * versions load it as a javascript: URL. In the evaluateJavascript path the "javascript:"
     * prefix parses as a statement label, so the same string works in both.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void executeJavascript(WebView webView, String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);
        }
    }

}
