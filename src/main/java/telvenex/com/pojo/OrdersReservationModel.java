/*
 * Holds one element of the reservations_info list that the pickuporders and deliveryorders replies
 * are read into through PickUpOrdersResponse. Gson matches JSON keys to these field names exactly
 * as written, so the snake_case fields mirror the reply's keys and the accessor names play no part
 * in parsing. A key missing from a reply leaves an object field null and a primitive field at 0 or
 * false.
 */
package telvenex.com.pojo;

import com.google.gson.annotations.SerializedName;

public class OrdersReservationModel {
    private String reservation_id;
    private String name;
    private String phone_no;
    private String booked_date;
    private String in_time;
    private String confirmed;
    private String payment_type;
    private String order_complete;
    private String special_instructions;
    private String address;
    private String lat;
    /**
     * long is a Java keyword, so the field is named lng and this annotation maps the JSON key
     * "long" onto it; without it Gson would look for a key "lng" and leave the value null.
     */
    @SerializedName("long")
    private String lng;
    /**
     * Because of the is_ prefix its accessors are is_vip() and set_vip(); Gson reads the field
     * itself, so these names do not affect parsing.
     */
    private boolean is_vip;
    /**
     * item_count and max_redeem_amt are primitives, so an absent key reads as 0 or 0.0 and cannot
     * be told apart from a real zero.
     */
    private int item_count;
    /**
     * Amounts and percentages here are text, so arithmetic needs parsing first, e.g.
     * Double.parseDouble("12.50") gives 12.5, and it throws on null or non-numeric text.
     */
    private String tot_rewards_amt;
    private String redeem_percentage;
    private double max_redeem_amt;
    private String promo_code;
    /**
     * Starts false unless the reply carries a clicked key; setClicked changes only this object.
     */
    private boolean clicked;

    public String getReservation_id() {
        return reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getBooked_date() {
        return booked_date;
    }

    public void setBooked_date(String booked_date) {
        this.booked_date = booked_date;
    }

    public String getIn_time() {
        return in_time;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getOrder_complete() {
        return order_complete;
    }

    public void setOrder_complete(String order_complete) {
        this.order_complete = order_complete;
    }

    public String getSpecial_instructions() {
        return special_instructions;
    }

    public void setSpecial_instructions(String special_instructions) {
        this.special_instructions = special_instructions;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * The accessors for lng keep the JSON key's name, so callers use getLong and setLong, and the
     * value is a String, not a long.
     */
    public String getLong() {
        return lng;
    }

    public void setLong(String lng) {
        this.lng = lng;
    }

    public boolean is_vip() {
        return is_vip;
    }

    public void set_vip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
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

    public double getMax_redeem_amt() {
        return max_redeem_amt;
    }

    public void setMax_redeem_amt(double max_redeem_amt) {
        this.max_redeem_amt = max_redeem_amt;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
