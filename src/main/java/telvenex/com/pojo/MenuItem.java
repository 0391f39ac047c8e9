/*
 * Holds one menu item as shown and ordered: its id, name, type, description, price, discount and
 * totals, its status, quantities, images and toppings, and the menu and category it belongs to.
 * Prices and most quantities are text, while qty is a float and is_toppings_open a boolean.
 * Category lists these, and nothing here keeps the text and numeric fields in step.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class MenuItem {
    private String menuitem_id;
    private String menuitem_name;
    private String menuitem_type;
    private String menuitem_desc;
    /**
     * Price, discount, discount amount and total are separate Strings; this class never computes
     * the total from the others, so whoever sets one must set the rest.
     */
    private String menuitem_price;
    private String menuitem_discount;
    private String menuitem_disc_amt;
    private String menuitem_total;
    private String menuitem_status;
    /**
     * Text quantity, independent of the float qty below; changing one leaves the other as it was.
     */
    private String menuitem_qty;
    /**
     * A second text quantity kept apart from menuitem_qty; neither is derived from the other here.
     */
    private String kot_qty;
    /**
     * A list of image values, separate from the single images String further down; the two are not
     * synced.
     */
    private ArrayList<String> menuitem_images;
    /**
     * Null when unset; each entry is a Topping, the same type CartItem carries for its chosen
     * toppings.
     */
    private ArrayList<Topping> menuitem_toppings;
    /**
     * Menu and category ids and names sit on the item itself, so an item carries its parent's
     * identity without a reference back to the Category.
     */
    private String menu_Id;
    private String menu_Name;
    private String cat_id;
    private String cat_name;
    /**
     * Primitive, so every item starts with its toppings closed until set_toppings_open(true) is
     * called.
     */
    private boolean is_toppings_open;
    /**
     * Numeric quantity defaulting to 0.0; as a float it can hold fractional amounts, unlike the
     * int qty in CartItem.
     */
    private float qty;
    private String images;
    /**
     * Status as text, with no fixed set of values defined here.
     */
    private String cart_status;

    public String getMenuitem_id() {
        return menuitem_id;
    }

    public void setMenuitem_id(String menuitem_id) {
        this.menuitem_id = menuitem_id;
    }

    public String getMenuitem_name() {
        return menuitem_name;
    }

    public void setMenuitem_name(String menuitem_name) {
        this.menuitem_name = menuitem_name;
    }

    public String getMenuitem_type() {
        return menuitem_type;
    }

    public void setMenuitem_type(String menuitem_type) {
        this.menuitem_type = menuitem_type;
    }

    public String getMenuitem_desc() {
        return menuitem_desc;
    }

    public void setMenuitem_desc(String menuitem_desc) {
        this.menuitem_desc = menuitem_desc;
    }

    public String getMenuitem_price() {
        return menuitem_price;
    }

    public void setMenuitem_price(String menuitem_price) {
        this.menuitem_price = menuitem_price;
    }

    public String getMenuitem_discount() {
        return menuitem_discount;
    }

    public void setMenuitem_discount(String menuitem_discount) {
        this.menuitem_discount = menuitem_discount;
    }

    public String getMenuitem_disc_amt() {
        return menuitem_disc_amt;
    }

    public void setMenuitem_disc_amt(String menuitem_disc_amt) {
        this.menuitem_disc_amt = menuitem_disc_amt;
    }

    public String getMenuitem_total() {
        return menuitem_total;
    }

    public void setMenuitem_total(String menuitem_total) {
        this.menuitem_total = menuitem_total;
    }

    public String getMenuitem_status() {
        return menuitem_status;
    }

    public void setMenuitem_status(String menuitem_status) {
        this.menuitem_status = menuitem_status;
    }

    public String getMenuitem_qty() {
        return menuitem_qty;
    }

    public void setMenuitem_qty(String menuitem_qty) {
        this.menuitem_qty = menuitem_qty;
    }

    public String getKot_qty() {
        return kot_qty;
    }

    public void setKot_qty(String kot_qty) {
        this.kot_qty = kot_qty;
    }

    public ArrayList<String> getMenuitem_images() {
        return menuitem_images;
    }

    public void setMenuitem_images(ArrayList<String> menuitem_images) {
        this.menuitem_images = menuitem_images;
    }

    public ArrayList<Topping> getMenuitem_toppings() {
        return menuitem_toppings;
    }

    public void setMenuitem_toppings(ArrayList<Topping> menuitem_toppings) {
        this.menuitem_toppings = menuitem_toppings;
    }

    public String getMenu_Id() {
        return menu_Id;
    }

    public void setMenu_Id(String menu_Id) {
        this.menu_Id = menu_Id;
    }

    public String getMenu_Name() {
        return menu_Name;
    }

    public void setMenu_Name(String menu_Name) {
        this.menu_Name = menu_Name;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public boolean is_toppings_open() {
        return is_toppings_open;
    }

    public void set_toppings_open(boolean is_toppings_open) {
        this.is_toppings_open = is_toppings_open;
    }

    public float getQty() {
        return qty;
    }

    public void setQty(float qty) {
        this.qty = qty;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getCart_status() {
        return cart_status;
    }

    public void setCart_status(String cart_status) {
        this.cart_status = cart_status;
    }
}
