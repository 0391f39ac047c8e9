/*
 * Holds one ongoing reservation or order row for the dine-in list: guest name and phone, table,
 * floor and section ids, party size, booking date and in-time, visit and item counts, and two
 * flags. OngoingFragment receives a list of these through BasePojo.ongoing_reservations and passes
 * it to OngoingAdapter. All fields are Strings with plain accessors, so nothing is parsed or
 * checked here.
 */
package telvenex.com.pojo;

public class OngoingPojo {
    private String name;
    private String phone_no;
    /**
     * A separate text field from table_id; this class does not tie the two together.
     */
    private String table_nos;
    /**
     * Independent of is_dob; neither is computed from the other here.
     */
    private String date_of_birth;
    private String reservation_id;
    private String floor_id;
    private String section_id;
    private String table_id;
    /**
     * Party size, visit count and item count are all text, so sorting or summing them needs
     * parsing first.
     */
    private String members;
    /**
     * Booked date and in-time are separate Strings with no format enforced here.
     */
    private String booked_date;
    private String in_time;
    /**
     * Flags kept as text rather than booleans, so callers test their string value, and null means
     * unset.
     */
    private String is_vip1;
    private String is_dob;
    private String visits;
    private String item_count;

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

    public String getTable_nos() {
        return table_nos;
    }

    public void setTable_nos(String table_nos) {
        this.table_nos = table_nos;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getReservation_id() {
        return reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    public String getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(String floor_id) {
        this.floor_id = floor_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getTable_id() {
        return table_id;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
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

    public String getIs_vip1() {
        return is_vip1;
    }

    public void setIs_vip1(String is_vip1) {
        this.is_vip1 = is_vip1;
    }

    public String getIs_dob() {
        return is_dob;
    }

    public void setIs_dob(String is_dob) {
        this.is_dob = is_dob;
    }

    public String getVisits() {
        return visits;
    }

    public void setVisits(String visits) {
        this.visits = visits;
    }

    public String getItem_count() {
        return item_count;
    }

    public void setItem_count(String item_count) {
        this.item_count = item_count;
    }
}
