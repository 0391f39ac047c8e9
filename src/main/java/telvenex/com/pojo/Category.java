/*
 * Groups menu items under one category and records which menu it belongs to, plus an open flag and
 * a section title kept beside the data. It sits between MenuListData, whose categories list holds
 * it, and MenuItem, which it lists.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class Category {
    private String cat_id;
    private String cat_name;
    private String cat_status;
    private String menu_id;
    private String menu_name;
    private ArrayList<MenuItem> menu_items;
    /**
     * Primitive boolean, so a Category built with the no-arg constructor starts with is_open
     * false.
     */
    private boolean is_open;
    private String section_title;

    /**
     * Leaves every String and the item list null and is_open false, for filling through setters.
     */
    public Category() {
    }

    /**
     * Parameter order differs from field order: the item list comes second and menu_name precedes
     * menu_id, so positional callers must follow this signature exactly, since swapped Strings
     * still compile.
     */
    public Category(String cat_id, ArrayList<MenuItem> menu_items, String cat_name, String cat_status, String menu_name, String menu_id, boolean is_open, String section_title) {
        this.cat_id = cat_id;
        this.menu_items = menu_items;
        this.cat_name = cat_name;
        this.cat_status = cat_status;
        this.menu_name = menu_name;
        this.menu_id = menu_id;
        this.is_open = is_open;
        this.section_title = section_title;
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

    public String getCat_status() {
        return cat_status;
    }

    public void setCat_status(String cat_status) {
        this.cat_status = cat_status;
    }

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

    public ArrayList<MenuItem> getMenu_items() {
        return menu_items;
    }

    public void setMenu_items(ArrayList<MenuItem> menu_items) {
        this.menu_items = menu_items;
    }

    public boolean is_open() {
        return is_open;
    }

    public void set_open(boolean is_open) {
        this.is_open = is_open;
    }

    public String getSection_title() {
        return section_title;
    }

    public void setSection_title(String section_title) {
        this.section_title = section_title;
    }
}
