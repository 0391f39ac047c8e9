/*
 * Describes one cart line: the chosen menu item by name and ids, how many were ordered, its price,
 * and the toppings picked for it. Quantity is an int while price stays text, so a line total needs
 * the price parsed before multiplying.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class CartItem {
    private String menu_name;
    /**
     * Defaults to 0 when unset; nothing here rejects zero or negative counts.
     */
    private int qty;
    private String price;
    /**
     * Null when unset rather than empty, so code that walks the toppings has to allow for null.
     */
    private ArrayList<Topping> menuitem_toppings;
    private String business_id;
    private String category_id;
    private String menu_id;

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public ArrayList<Topping> getMenuitem_toppings() {
        return menuitem_toppings;
    }

    public void setMenuitem_toppings(ArrayList<Topping> menuitem_toppings) {
        this.menuitem_toppings = menuitem_toppings;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }
}
