/*
 * Describes one floor of a business: its id and number, how many tables it has, a grid size given
 * as rows and columns, and a branch value. Every field is a String, so counts and grid sizes need
 * parsing before any layout arithmetic.
 */
package telvenex.com.pojo;

public class FloorsList {
    private String floor_id;
    private String floor_no;
    private String business_id;
    private String no_of_tables;
    /**
     * Rows and columns are independent text values; nothing here checks that their product matches
     * no_of_tables.
     */
    private String floor_rows;
    private String floor_columns;
    private String branch;

    public String getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(String floor_id) {
        this.floor_id = floor_id;
    }

    public String getFloor_no() {
        return floor_no;
    }

    public void setFloor_no(String floor_no) {
        this.floor_no = floor_no;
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

    public String getFloor_rows() {
        return floor_rows;
    }

    public void setFloor_rows(String floor_rows) {
        this.floor_rows = floor_rows;
    }

    public String getFloor_columns() {
        return floor_columns;
    }

    public void setFloor_columns(String floor_columns) {
        this.floor_columns = floor_columns;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }
}
