/*
 * Holds one table entry of the available_tables list carried by BasePojo, pairing a table with the
 * section it sits in. Every value, seat count included, is kept as a String with plain getters and
 * setters, so nothing is checked or converted here.
 */
package telvenex.com.pojo;

public class AvailableTables {
    private String section_id;
    private String table_id;
    private String table_type;
    private String section_name;
    private String table_no;
    /**
     * Seat count as text, so numeric comparisons need parsing by the caller; an unset value is
     * null.
     */
    private String no_of_seats;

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

    public String getTable_type() {
        return table_type;
    }

    public void setTable_type(String table_type) {
        this.table_type = table_type;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getTable_no() {
        return table_no;
    }

    public void setTable_no(String table_no) {
        this.table_no = table_no;
    }

    public String getNo_of_seats() {
        return no_of_seats;
    }

    public void setNo_of_seats(String no_of_seats) {
        this.no_of_seats = no_of_seats;
    }
}
