/*
 * Keeps the signed-in user's profile, a pickup flag, a payment flag and a cached menu text in one
 * private SharedPreferences file, all written through the single editor made in the constructor.
 * createLoginSession writes the profile and sets the login flag in one commit. loginStatus reads
 * that flag, and checkLogin and logoutUser both route to LoginActivity through startLogin. Every
 * setter commits at once, so a later read sees the value. logoutUser wipes every key in this file,
 * the menu cache and flags included.
 */
package telvenex.com.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import telvenex.com.LoginActivity;
import telvenex.com.pojo.UserTypeModel;

/**
 * The login session, the pickup flag and the cached menu, kept in SharedPreferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "telvenex_session";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String KEY_IS_FROM_PICKUP = "is_from_pickup";
    private static final String KEY_PAYMENT_METHOD = "payment_method";
    private static final String KEY_MENU_ITEMS_DATA = "menu_items_data";
    private static final String KEY_MENU_ITEMS_LAST_UPDATED = "menu_items_last_updated";

    /**
     * These public names are also the keys of the map getUserDetails returns, so callers look
     * values up with these constants.
     */
    public static final String KEY_EMAIL = "email";
    public static final String KEY_BUSINESS_ID = "business_id";
    public static final String KEY_TIMEZone = "time_zone";
    public static final String KEY_Currency = "currency";
    public static final String KEY_HAVE_BRANCHES = "have_branches";
    public static final String KEY_RELATIONSHIP_ID = "relationship_id";
    public static final String KEY_BUSINESS_NAME = "business_name";
    public static final String KEY_USERTYPE_ID = "user_type_id";
    public static final String KEY_PHONENUMBER = "phone_no";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_Session_token = "session_token";
    public static final String KEY_BUSINESS_TYPE = "business_type_id";
    public static final String KEY_APP_TYPE = "app_type";
    /**
     * Holds a Gson JSON array as text, not a single value; getUserDetails hands it back unparsed,
     * like KEY_BUSINESS_TYPE_LIST.
     */
    public static final String KEY_USER_TYPE = "user_type_list";
    public static final String KEY_BUSINESS_TYPE_LIST = "business_options_list";

    private final Context _context;
    private final SharedPreferences pref;
    /**
     * One editor is shared by every write; each write path ends in commit, so no put is left
     * pending to slip into a later, unrelated commit.
     */
    private final SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        this._context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Stores the signed-in user. The password is taken as LoginActivity passes it, but not stored:
     * nothing reads it back. The two lists are stored as Gson JSON arrays.
     */
    public void createLoginSession(String email, String password, String businessId, String timeZone,
                                   String currency, String haveBranches, String relationshipId,
                                   String businessName, String userTypeId, String phone, String userId,
                                   String sessionToken, String businessTypeId, String appType,
                                   ArrayList<UserTypeModel> userTypeList,
                                   ArrayList<UserTypeModel> businessOptionsList) {
        Gson gson = new Gson();
        // The flag goes into the same batch as the profile, so one commit writes them together and
        // loginStatus turns true with the values in place.
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_BUSINESS_ID, businessId);
        editor.putString(KEY_TIMEZone, timeZone);
        editor.putString(KEY_Currency, currency);
        editor.putString(KEY_HAVE_BRANCHES, haveBranches);
        editor.putString(KEY_RELATIONSHIP_ID, relationshipId);
        editor.putString(KEY_BUSINESS_NAME, businessName);
        editor.putString(KEY_USERTYPE_ID, userTypeId);
        editor.putString(KEY_PHONENUMBER, phone);
        editor.putString(KEY_USER_ID, userId);
        editor.putString(KEY_Session_token, sessionToken);
        editor.putString(KEY_BUSINESS_TYPE, businessTypeId);
        editor.putString(KEY_APP_TYPE, appType);
        // An empty list is stored as "[]".
        editor.putString(KEY_USER_TYPE, gson.toJson(userTypeList));
        editor.putString(KEY_BUSINESS_TYPE_LIST, gson.toJson(businessOptionsList));
        // commit writes synchronously and its boolean result is ignored here.
        editor.commit();
    }

    /**
     * The stored user values by KEY_ name; a value never stored is null.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        String[] keys = {KEY_EMAIL, KEY_BUSINESS_ID, KEY_TIMEZone, KEY_Currency, KEY_HAVE_BRANCHES,
                KEY_RELATIONSHIP_ID, KEY_BUSINESS_NAME, KEY_USERTYPE_ID, KEY_PHONENUMBER, KEY_USER_ID,
                KEY_Session_token, KEY_BUSINESS_TYPE, KEY_APP_TYPE, KEY_USER_TYPE, KEY_BUSINESS_TYPE_LIST};
        for (String key : keys) {
            // All 15 keys are put even when unset, so containsKey is true for each of them and
            // only the value tells stored from missing.
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    public boolean loginStatus() {
        // Reads false before any login and after logoutUser, because clear removes the flag.
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Sends a logged-out user to LoginActivity.
     */
    public void checkLogin() {
        if (!loginStatus()) {
            startLogin();
        }
    }

    /**
     * Clears the whole session, including the pickup flag and the menu cache, and opens
     * LoginActivity.
     */
    public void logoutUser() {
        // clear drops every key in this preferences file, not just the profile.
        editor.clear();
        editor.commit();
        startLogin();
    }

    /**
     * LoginActivity starts a task of its own, so no signed-out screen stays underneath it.
     */
    private void startLogin() {
        Intent intent = new Intent(_context, LoginActivity.class);
        // NEW_TASK also lets startActivity run when the context passed in is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }

    /**
     * Defaults to false until setIsFromPickUp stores a value, and falls back to false after
     * logout.
     */
    public boolean getIsFromPickUp() {
        return pref.getBoolean(KEY_IS_FROM_PICKUP, false);
    }

    public void setIsFromPickUp(boolean isFromPickUp) {
        editor.putBoolean(KEY_IS_FROM_PICKUP, isFromPickUp);
        editor.commit();
    }

    public void setPaymentMethod(boolean paymentMethod) {
        editor.putBoolean(KEY_PAYMENT_METHOD, paymentMethod);
        editor.commit();
    }

    /**
     * The menu text and its last-updated stamp are stored by separate calls, each with its own
     * commit, so they can be written apart.
     */
    public void saveMenuItemsData(String menuItemsData) {
        editor.putString(KEY_MENU_ITEMS_DATA, menuItemsData);
        editor.commit();
    }

    public void saveMenuItemsLastUpdateDate(String lastUpdated) {
        editor.putString(KEY_MENU_ITEMS_LAST_UPDATED, lastUpdated);
        editor.commit();
    }

    /**
     * Returns null before the first save and after logoutUser.
     */
    public String getGetMenuItemsData() {
        return pref.getString(KEY_MENU_ITEMS_DATA, null);
    }

    public String getGetMenuItemsLastUpdated() {
        return pref.getString(KEY_MENU_ITEMS_LAST_UPDATED, null);
    }
}
