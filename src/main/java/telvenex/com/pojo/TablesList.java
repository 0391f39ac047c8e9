/*
 * Holds one table's fields with getters and setters, plus two booleans, tableSelected and
 * clickble, that start false and change only through setters or matching keys. Every other field
 * is a String, so counts such as no_of_seats or no_of_rows need parsing before arithmetic:
 * Integer.parseInt("4") gives 4, while null or text such as "4.0" throws NumberFormatException.
 */
package telvenex.com.pojo;

public class TablesList {
    /**
     * Text, unlike SectionList.section_id: "3".equals(String.valueOf(3)) matches the two, but
     * comparing the String "3" with the int 3 directly never does.
     */
    private String section_id;
    private String section_name;
    private String floor_id;
    private String business_id;
    private String no_of_tables;
    private String no_of_rows;
    private String no_of_columns;
    /**
     * Kept as raw text, and no date parsing happens in this class.
     */
    private String created_ts;
    private String table_id;
    private String serial_no;
    private String table_no;
    private String table_type;
    private String no_of_seats;
    private String image;
    /**
     * The capital S is part of the name Gson matches, so a JSON key booked_status in lower case
     * would not fill this field.
     */
    private String booked_Status;
    private String in_time;
    private String booked_date;
    /**
     * Starts false and changes only through setTableSelected or a tableSelected key.
     */
    private boolean tableSelected;
    /**
     * getClickble and isClickble both return this one field, so either name can be used and the
     * two always agree.
     */
    private boolean clickble;

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(String floor_id) {
        this.floor_id = floor_id;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getNo_of_tables() {
        return no_of_tables;
    }

    public void setNo_of_tables(String no_of_tables) {
        this.no_of_tables = no_of_tables;
    }

    public String getNo_of_rows() {
        return no_of_rows;
    }

    public void setNo_of_rows(String no_of_rows) {
        this.no_of_rows = no_of_rows;
    }

    public String getNo_of_columns() {
        return no_of_columns;
    }

    public void setNo_of_columns(String no_of_columns) {
        this.no_of_columns = no_of_columns;
    }

    public String getCreated_ts() {
        return created_ts;
    }

    public void setCreated_ts(String created_ts) {
        this.created_ts = created_ts;
    }

    public String getTable_id() {
        return table_id;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    public String getTable_no() {
        return table_no;
    }

    public void setTable_no(String table_no) {
        this.table_no = table_no;
    }

    public String getTable_type() {
        return table_type;
    }

    public void setTable_type(String table_type) {
        this.table_type = table_type;
    }

    public String getNo_of_seats() {
        return no_of_seats;
    }

    public void setNo_of_seats(String no_of_seats) {
        this.no_of_seats = no_of_seats;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBooked_Status() {
        return booked_Status;
    }

    public void setBooked_Status(String booked_Status) {
        this.booked_Status = booked_Status;
    }

    public String getIn_time() {
        return in_time;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public String getBooked_date() {
        return booked_date;
    }

    public void setBooked_date(String booked_date) {
        this.booked_date = booked_date;
    }

    public boolean isTableSelected() {
        return tableSelected;
    }

    public void setTableSelected(boolean tableSelected) {
        this.tableSelected = tableSelected;
    }

    public boolean getClickble() {
        return clickble;
    }

    public boolean isClickble() {
        return clickble;
    }

    public void setClickble(boolean clickble) {
        this.clickble = clickble;
    }
}
