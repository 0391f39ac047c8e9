/*
 * Status block nested as payment_status in the getPaymentmethod reply; status reads false and
 * error reads null when their keys are absent.
 */
package telvenex.com.pojo;

public class PaymentStatusModel {
    private boolean status;
    private String error;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
