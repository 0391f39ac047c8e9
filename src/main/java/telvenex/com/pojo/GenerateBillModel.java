/*
 * Carries a bill response: a status flag and message, the bill contents as a MenuData under
 * billdata, and the payment and order states as text.
 */
package telvenex.com.pojo;

public class GenerateBillModel {
    private boolean status;
    private String message;
    /**
     * Reuses MenuData, whose bill_details holds the totals, taxes and coupon in a MenusListData.
     */
    private MenuData billdata;
    /**
     * Plain text, with no fixed set of values defined here.
     */
    private String payment_status;
    private String order_status;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MenuData getBilldata() {
        return billdata;
    }

    public void setBilldata(MenuData billdata) {
        this.billdata = billdata;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }
}
