/*
 * Holds one entry of PaymentMethodModel.Data.payment_details as Gson reads it from the
 * getPaymentmethod reply, with fields named exactly as the reply's keys; any key that is absent
 * leaves its field null.
 */
package telvenex.com.pojo;

public class PaymentMethodDataModel {
    private String name;
    private String payment_type;
    private String qr_code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }
}
