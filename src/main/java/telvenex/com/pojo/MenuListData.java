/*
 * Holds one menu by id, name and status together with its categories, forming the level between
 * MenusListData.menus or MenuData.cartItems and Category.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class MenuListData {
    private String menu_id;
    private String menu_name;
    private String menu_status;
    /**
     * Null when unset; each Category in turn lists its MenuItem entries, so this list is the root
     * of a menu's item tree.
     */
    private ArrayList<Category> categories;

    public String getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getMenu_status() {
        return menu_status;
    }

    public void setMenu_status(String menu_status) {
        this.menu_status = menu_status;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }
}
