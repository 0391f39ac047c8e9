/*
 * Serves as the payload of BMTMenuItems, GenerateBillModel and KitchenOrdersDetailModel; it can
 * hold a cart list, a menu, a URL and bill details, and any field not set stays null.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class MenuData {
    private ArrayList<MenuListData> cartItems;
    private MenusListData menu;
    private String url;
    /**
     * Same type as menu, so bill figures and the menu tree share one shape.
     */
    private MenusListData bill_details;

    public ArrayList<MenuListData> getCartItems() {
        return cartItems;
    }

    public void setCartItems(ArrayList<MenuListData> cartItems) {
        this.cartItems = cartItems;
    }

    public MenusListData getMenu() {
        return menu;
    }

    public void setMenu(MenusListData menu) {
        this.menu = menu;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MenusListData getBill_details() {
        return bill_details;
    }

    public void setBill_details(MenusListData bill_details) {
        this.bill_details = bill_details;
    }
}
