/*
 * Unchecked exception that carries a BillingError with the step, code and reasons of a failed
 * billing call. The constructors taking an error keep it as given, while the step-code-reason
 * constructor builds a new BillingError and uses the reason as the exception message.
 */
package jp.quatenex.common.android.billing;

public class BillingException extends RuntimeException {
    
    private static final long serialVersionUID = -2829587964540246895L;

    private BillingError error;

    public BillingException() {
    }
    
    public BillingException(Throwable t) {
        super(t);
    }
    
    /**
     * Constructs an <code>BillingException</code> with the specified BillingError(step, code, reason).
     * 
     * @param error BillingError 담겨져 오는값.
     */
    public BillingException(BillingError error) {
    	// No message is passed to the superclass here, so getMessage returns null.
    	this.error = error;
    }

    /**
     * Constructs an <code>BillingException</code> with the specified BillingError(step, code, reason).
     * 
     * @param error BillingError 담겨져 오는값.
     * @param throwable Throwable 추가적 상태 정보 전달용 페이로드.
     */
    public BillingException(BillingError error, Throwable throwable) {
        // The message is the error's statusMessage, which is empty unless set.
        super(error.statusMessage, throwable);
        this.error = error;
    }

    /**
     * Constructs an <code>BillingException</code> with the specified BillingError(step, code, reason).
     *
     * @param step step.
     * @param code code.
     * @param reason reason.
     */
    public BillingException(int step, int code, String reason) {
        super(reason);

        this.error = new BillingError(step, code, reason);
    }

    /**
     * @return Returns the error.
     */
    public BillingError getError() {
        return error;
    }

    public void setError(BillingError error) {
        this.error = error;
    }

}
