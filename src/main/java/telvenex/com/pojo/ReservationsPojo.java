/*
 * One element of the "reservations" array that ReservationsFragment.getReservationsList turns into
 * an Array<ReservationsPojo> with Gson and hands to ReservationsAdapter. Gson matches keys to
 * field names as written and leaves absent keys null. Every field is a String, so a JSON number
 * such as 4 for table_for arrives as "4".
 */
package telvenex.com.pojo;

public class ReservationsPojo {
    private String name;
    private String phone_no;
    private String preferences;
    private String table_for;
    private String booked_date;
    private String in_time;
    /**
     * is_dob, is_vip1 and visits are text as well, so testing them is a string comparison, and it
     * needs a null check first because a row without the key has null here.
     */
    private String is_dob;
    private String is_vip1;
    private String visits;
    /**
     * Each row carries its own business_id, alongside the Constant.BUSINESS_ID that the
     * getReservationsList request body sends.
     */
    private String business_id;
    private String reservation_id;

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

    public String getPreferences() {
        return preferences;
    }

    public void setPreferences(String preferences) {
        this.preferences = preferences;
    }

    public String getTable_for() {
        return table_for;
    }

    public void setTable_for(String table_for) {
        this.table_for = table_for;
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

    public String getIs_dob() {
        return is_dob;
    }

    public void setIs_dob(String is_dob) {
        this.is_dob = is_dob;
    }

    public String getIs_vip1() {
        return is_vip1;
    }

    public void setIs_vip1(String is_vip1) {
        this.is_vip1 = is_vip1;
    }

    public String getVisits() {
        return visits;
    }

    public void setVisits(String visits) {
        this.visits = visits;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getReservation_id() {
        return reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }
}
