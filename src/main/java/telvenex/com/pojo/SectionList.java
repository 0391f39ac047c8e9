/*
 * Holds one section's fields with plain accessors. section_id is an int here but a String in
 * TablesList, so linking the two needs a conversion, e.g. String.valueOf(3) gives "3".
 */
package telvenex.com.pojo;

public class SectionList {
    /**
     * As an int it reads 0 when a JSON source leaves it out, which cannot be told apart from a
     * section whose id is 0.
     */
    private int section_id;
    /**
     * Text, not a number, so parse it before counting with it.
     */
    private String available_tables;
    private String floor_id;
    private String floor_name;
    private String section_name;

    public int getSection_id() {
        return section_id;
    }

    public void setSection_id(int section_id) {
        this.section_id = section_id;
    }

    public String getAvailable_tables() {
        return available_tables;
    }

    public void setAvailable_tables(String available_tables) {
        this.available_tables = available_tables;
    }

    public String getFloor_id() {
        return floor_id;
    }

    public void setFloor_id(String floor_id) {
        this.floor_id = floor_id;
    }

    public String getFloor_name() {
        return floor_name;
    }

    public void setFloor_name(String floor_name) {
        this.floor_name = floor_name;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }
}
