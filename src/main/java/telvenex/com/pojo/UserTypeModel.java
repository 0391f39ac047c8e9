/*
 * Holds one user type entry. Its fields are camelCase, unlike the other models, so under Gson's
 * default naming the keys must be userType, userTypeId and so on.
 */
package telvenex.com.pojo;

public class UserTypeModel {
    private String userType;
    private String userTypeId;
    private String businessTypeId;
    private String userName;
    /**
     * Text, not a boolean, so a value such as "1" or "true" has to be compared as a string.
     * getDefault and getIsDefault both return this field, and setDefault is its only setter.
     */
    private String isDefault;

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(String userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getBusinessTypeId() {
        return businessTypeId;
    }

    public void setBusinessTypeId(String businessTypeId) {
        this.businessTypeId = businessTypeId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDefault() {
        return isDefault;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
