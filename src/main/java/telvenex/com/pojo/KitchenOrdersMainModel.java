/*
 * Wraps a status flag and message around a list of KitchenOrdersDetailModel entries, one per
 * order.
 */
package telvenex.com.pojo;

import java.util.ArrayList;

public class KitchenOrdersMainModel {
    private boolean status;
    private String message;
    /**
     * Null, not empty, when never set; status defaults to false the same way.
     */
    private ArrayList<KitchenOrdersDetailModel> data;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<KitchenOrdersDetailModel> getData() {
        return data;
    }

    public void setData(ArrayList<KitchenOrdersDetailModel> data) {
        this.data = data;
    }
}
