/*
 * Holds one topping's fields with getters and setters and no other logic. Price and quantities are
 * Strings, so a total needs parsing first: price "20" and quantity "2" go through
 * Double.parseDouble and Integer.parseInt to give 40.0.
 */
package telvenex.com.pojo;

public class Topping {
    private String topping_name;
    private String topping_price;
    private String topping_qty;
    private String kot_top_qty;
    private String topping_status;
    /**
     * Starts false and changes only through setAdded or a matching added key; nothing in this
     * class links it to topping_qty, so setting a quantity leaves it unchanged.
     */
    private boolean added;

    public String getTopping_name() {
        return topping_name;
    }

    public void setTopping_name(String topping_name) {
        this.topping_name = topping_name;
    }

    public String getTopping_price() {
        return topping_price;
    }

    public void setTopping_price(String topping_price) {
        this.topping_price = topping_price;
    }

    public String getTopping_qty() {
        return topping_qty;
    }

    public void setTopping_qty(String topping_qty) {
        this.topping_qty = topping_qty;
    }

    public String getKot_top_qty() {
        return kot_top_qty;
    }

    public void setKot_top_qty(String kot_top_qty) {
        this.kot_top_qty = kot_top_qty;
    }

    public String getTopping_status() {
        return topping_status;
    }

    public void setTopping_status(String topping_status) {
        this.topping_status = topping_status;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
