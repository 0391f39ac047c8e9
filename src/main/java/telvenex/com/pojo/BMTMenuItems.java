/*
 * Wraps a status flag, a message and one MenuData payload in a single response-shaped object, with
 * only getters and setters.
 */
package telvenex.com.pojo;

public class BMTMenuItems {
    private boolean status;
    private String message;
    private MenuData data;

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

    public MenuData getData() {
        return data;
    }

    public void setData(MenuData data) {
        this.data = data;
    }
}
