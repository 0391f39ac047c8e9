/*
 * Describes one kitchen order entry: which table, floor and section it is for, its order type, a
 * start time and a status, with its items held in a MenuData. KitchenOrdersMainModel carries a
 * list of these.
 */
package telvenex.com.pojo;

public class KitchenOrdersDetailModel {
    private String kotid;
    private String business_id;
    private String table_no;
    private String floor;
    private String section;
    private String ordertype;
    /**
     * Stored as text rather than a time type, so sorting or elapsed-time math needs parsing first.
     */
    private String starttime;
    private String kot_status;
    /**
     * Items come as a MenuData rather than a list, so reading them goes through its cartItems,
     * menu or bill_details fields.
     */
    private MenuData items;

    public String getKotid() {
        return kotid;
    }

    public void setKotid(String kotid) {
        this.kotid = kotid;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getTable_no() {
        return table_no;
    }

    public void setTable_no(String table_no) {
        this.table_no = table_no;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getKot_status() {
        return kot_status;
    }

    public void setKot_status(String kot_status) {
        this.kot_status = kot_status;
    }

    public MenuData getItems() {
        return items;
    }

    public void setItems(MenuData items) {
        this.items = items;
    }
}
