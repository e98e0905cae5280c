/*
 * Holds the five values entered in the customer-support form as public final fields that are set
 * once in the constructor.
 */
package jp.quatenex.common.android.notice.model;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * CSフォームに入力されている情報。
 */
public class CSFormData {

    public final String mid;
    public final String userHash;
    public final String udid;
    public final String phoneNumber;
    public final String email;

    public CSFormData(String mid, String userHash, String udid, String phoneNumber, String email){
        this.mid = mid;
        this.userHash = userHash;
        this.udid = udid;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    @Override
    public String toString() {
        // Field values, including the phone number and email, appear only when
        // LineNoticeConfig.isDebug() is true, as one "name:value" line per field with null shown
        // as "null". Otherwise Object's default class-and-hash text is returned.
        if (LineNoticeConfig.isDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("mid:").append(mid).append("\n");
            sb.append("userHash:").append(userHash).append("\n");
            sb.append("udid:").append(udid).append("\n");
            sb.append("phoneNumber:").append(phoneNumber).append("\n");
            sb.append("email:").append(email).append("\n");
            return sb.toString();
        }
        return super.toString();
    }

}
