/*
 * Builds billing error codes by joining a step number and a status code into one integer, and
 * carries a message and a map of reasons. setStatusCode writes the step followed by the code
 * padded to two digits, and getStep reads the step back by dividing by 100.
 */
package jp.quatenex.common.android.billing;

import java.util.HashMap;
import java.util.Map;

public class BillingError {
    public static final int STATUS_CONFIRM_FAIL        = 1;
    public static final int STATUS_CONFIRM_LATER       = 2;
    public static final int STATUS_CONFIRM_FAIL_DATA   = 22;
    public static final int STATUS_MARKET_UNUSABLE     = 21;
    public static final int STATUS_RESTORE_FAIL        = 1;
    public static final int STATUS_CONSUME_FAIL        = 23;

    public static final int STATUS_SUBS_VALIDATION_FAIL = 1;
    public static final int STATUS_SUBS_NOT_EXIST = 2;

    public static final int STATUS_UNEXPECTED          = 99;
    public static final int STATUS_NETWORK             = 91;
    public static final int STATUS_SERVER              = 92;
    public static final int STATUS_AUTH                = 93;

    public static final int STATUS_CODE_PURCHASE_CANCEL   = 302;
    public static final int STATUS_CODE_CONFIRM_FAIL      = 401;
    public static final int STATUS_CODE_CONFIRM_HOLD      = 402;
    public static final int STATUS_CODE_RESERVATION_REJECT= 202;
    public static final int STATUS_CODE_CONSUME_FAIL      = 523;

    public static final int SUCCESS             = 0;


    public static final int STATUS_PURCHASE_FAIL = 1;
    public static final int STATUS_PURCHASE_CANCEL = 2;


    public static final int STATUS_RESERVE_FAIL = 1;
    public static final int STATUS_RESERVE_REJECT = 2;
    public static final int STATUS_PREPARE_INVALID = 1;
    
    public static final int STATUS_PREPARE_PROGRESS = 2;
    
    public static final int STEP_PREPARE    = 1;
    public static final int STEP_RESERVE    = 2;
    public static final int STEP_PURCHASE   = 3;
    public static final int STEP_RESTORE   = 3;
    public static final int STEP_CONFIRM    = 4;
    public static final int STEP_UNKNOWN    = 5;
    public static final int STEP_SUBS_VALIDATION = 6;

    /**
     * Combined step-and-code value from setStatusCode, for example 402 for STEP_CONFIRM and
     * STATUS_CONFIRM_LATER.
     */
    public int status = 0;
    public String statusMessage = "";
    
    public final Map<String, String> reasonMap = new HashMap<String, String>();
    
    public BillingError(int step, int code){
        setStatusCode(step, code);
    }

    public BillingError(int step, int code, String reason){
        setStatusCode(step, code);
    	// The reason is keyed by the combined status as a string, for example "101" for
    	// STEP_PREPARE with STATUS_PREPARE_INVALID.
    	addReason(status+"", reason);
    }

    public BillingError(int step, int code, String key, String reason){
        setStatusCode(step, code);
    	addReason(key, reason);
    }
    
    public void addReason(String key, String value){
    	this.reasonMap.put(key, value);
    }
    
    public void setStatusCode(int step, int code){
    	try{
            // For step 2 and code 2 the string is "202"; a code of 100 or more adds digits, as in
            // step 3 with 302 giving 3302, so getStep returns the step exactly only for codes 0 to
            // 99.
            this.status = Integer.valueOf(String.format("%d%02d", step,  code));
    	}catch (Exception e) {
            // Reached when the formatted text is not a number, as with a negative code: step 1 and
            // code -1 give "1-1", so status falls back to 599.
            this.status = Integer.valueOf(String.format("%d%02d", STEP_UNKNOWN,  STATUS_UNEXPECTED));
        }
    }
    
    public int getStep(){
    	return status/100;
    }

    @Override
    public String toString() {
        return "BillingError [status=" + status + ", statusMessage="
                + statusMessage + ", reasonMap=" + reasonMap + "]";
    }
    
}
