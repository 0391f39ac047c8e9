/*
 * Holds one coupon as four text fields: its code, description, a calculation type and a discount
 * value. It is reached through MenusListData.coupon.
 */
package telvenex.com.pojo;

public class Coupon {
    private String coupon_no;
    private String coupon_desc;
    /**
     * Kept as text with no fixed set of values here; how it affects the reading of coupon_disc is
     * left to whoever reads it.
     */
    private String coupon_cal_type;
    private String coupon_disc;

    public String getCoupon_no() {
        return coupon_no;
    }

    public void setCoupon_no(String coupon_no) {
        this.coupon_no = coupon_no;
    }

    public String getCoupon_desc() {
        return coupon_desc;
    }

    public void setCoupon_desc(String coupon_desc) {
        this.coupon_desc = coupon_desc;
    }

    public String getCoupon_cal_type() {
        return coupon_cal_type;
    }

    public void setCoupon_cal_type(String coupon_cal_type) {
        this.coupon_cal_type = coupon_cal_type;
    }

    public String getCoupon_disc() {
        return coupon_disc;
    }

    public void setCoupon_disc(String coupon_disc) {
        this.coupon_disc = coupon_disc;
    }
}
