/*
 * The data part of the generateBill4 reply, held in PromocodeAppliedModel. Both amounts are boxed
 * Double, so they are null when the reply leaves them out, and unboxing a null to double throws
 * NullPointerException.
 */
package telvenex.com.pojo;

public class PromocodeAppliedData {
    private Double bill_amount_after_disc;
    private Double coupon_disc_amount;

    public Double getBill_amount_after_disc() {
        return bill_amount_after_disc;
    }

    public void setBill_amount_after_disc(Double bill_amount_after_disc) {
        this.bill_amount_after_disc = bill_amount_after_disc;
    }

    public Double getCoupon_disc_amount() {
        return coupon_disc_amount;
    }

    public void setCoupon_disc_amount(Double coupon_disc_amount) {
        this.coupon_disc_amount = coupon_disc_amount;
    }
}
