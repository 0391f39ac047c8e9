/*
 * Carries a list of menus together with bill figures: several totals, a discount, reward
 * redemption amounts, a promo code, tax components and a coupon. MenuData uses it both for its
 * menu and for its bill_details.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class MenusListData {
    private ArrayList<MenuListData> menus;
    /**
     * The three totals are separate Strings; nothing here derives bill_total_final or
     * bill_total_with_tax from bill_total, the discount or the tax parts, so all must be set
     * together.
     */
    private String bill_total;
    private String bill_total_final;
    private String bill_total_with_tax;
    private String bill_disc;
    /**
     * Boxed Double rather than double, so null marks a value never set, distinct from 0.0;
     * unboxing a null in arithmetic throws NullPointerException.
     */
    private Double accepted_redeem_amt;
    /**
     * Boxed the same way as accepted_redeem_amt, so comparing the two needs both to be non-null.
     */
    private Double max_redeem_amt;
    /**
     * Unlike the two redeem amounts, the rewards total and redeem percentage are text and need
     * parsing before any comparison.
     */
    private String tot_rewards_amt;
    private String redeem_percentage;
    private String promo_code;
    /**
     * Null when unset; otherwise a list of TaxComponent entries.
     */
    private ArrayList<TaxComponent> tax_Component;
    private Coupon coupon;

    public ArrayList<MenuListData> getMenus() {
        return menus;
    }

    public void setMenus(ArrayList<MenuListData> menus) {
        this.menus = menus;
    }

    public String getBill_total() {
        return bill_total;
    }

    public void setBill_total(String bill_total) {
        this.bill_total = bill_total;
    }

    public String getBill_total_final() {
        return bill_total_final;
    }

    public void setBill_total_final(String bill_total_final) {
        this.bill_total_final = bill_total_final;
    }

    public String getBill_total_with_tax() {
        return bill_total_with_tax;
    }

    public void setBill_total_with_tax(String bill_total_with_tax) {
        this.bill_total_with_tax = bill_total_with_tax;
    }

    public String getBill_disc() {
        return bill_disc;
    }

    public void setBill_disc(String bill_disc) {
        this.bill_disc = bill_disc;
    }

    public Double getAccepted_redeem_amt() {
        return accepted_redeem_amt;
    }

    public void setAccepted_redeem_amt(Double accepted_redeem_amt) {
        this.accepted_redeem_amt = accepted_redeem_amt;
    }

    public Double getMax_redeem_amt() {
        return max_redeem_amt;
    }

    public void setMax_redeem_amt(Double max_redeem_amt) {
        this.max_redeem_amt = max_redeem_amt;
    }

    public String getTot_rewards_amt() {
        return tot_rewards_amt;
    }

    public void setTot_rewards_amt(String tot_rewards_amt) {
        this.tot_rewards_amt = tot_rewards_amt;
    }

    public String getRedeem_percentage() {
        return redeem_percentage;
    }

    public void setRedeem_percentage(String redeem_percentage) {
        this.redeem_percentage = redeem_percentage;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    public ArrayList<TaxComponent> getTax_Component() {
        return tax_Component;
    }

    public void setTax_Component(ArrayList<TaxComponent> tax_Component) {
        this.tax_Component = tax_Component;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }
}
