/*
 * STAND-IN for the restaurant's backend (the REST server behind the app's ServiceUrls).
 * Written from the app's callers (what each screen sends and reads), not from any
 * maker's server. A plain JDK HTTP server on 127.0.0.1: each ServiceUrls method NAME the app calls is
 * POST /api/NAME with a JSON body (parsed whatever the Content-Type says), answered with HTTP 200,
 * a boolean "status" and the same text under "error", "msg" and "message". State lives in memory,
 * seeded at start from stubs/backend/seed.json (system property backend.seed overrides the path).
 * Also serves GET /dashboard (the dashBoard page) and GET /images/NAME, the placeholder image
 * placeholder.png beside the seed file for each image name that the seed holds.
 */
package telvenex.backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.*;
import java.time.temporal.ChronoField;
import java.util.*;

/**
 * Runs an in-memory restaurant API on the JDK HTTP server: handle serves each request under the
 * instance lock, and call checks the seeded API key when one is set and then, for every method
 * except login_new and forgotRequest, a session token that login_new has added to sessions. Orders
 * carry a kind and a state that the route methods move along; a reservation, for example, goes
 * from reserved to ongoing when seat books its tables, and to closed when completeOrder pays and
 * frees them. Each cart line keeps kot, the quantity already sent to the kitchen, so pushToKitchen
 * sends only the difference as a new Kot, addToCart restores any quantity that falls below it, and
 * changeCartItem refuses one. bill works out the totals from the cart, the promo code, the capped
 * reward redemption and the seeded taxes, and pay records the payment, claims the bill number and
 * updates the customer's reward balance. start calls load before the listener opens, because call
 * reads biz on every request.
 */
public final class BackendServer {

    static final class Floor { String floor_id, floor_no, floor_rows, floor_columns, branch; }
    static final class Section { String section_id, section_name, floor_id, no_of_rows, no_of_columns; }
    static final class Table { String table_id, section_id, table_no, table_type, no_of_seats, serial, resId = "", inTime = "", date = ""; }
    static final class Customer { String phone, name = "", dob = "", is_vip = "0"; int visits; double rewards; }
    static final class Top { String name, price; int qty, kot; }
    static final class Line {
        String menuId, menuName, catId, catName, id, name, type, desc, price, discount;
        int qty, kot;
        List<String> images = new ArrayList<>();
        List<Top> tops = new ArrayList<>();
    }
    /** kind: reservation, preorder, dinein, pickup, delivery. state: reserved, ongoing, open, closed, cancelled. */
    static final class Order {
        String id, kind, state, name = "", phone = "", members = "", date = "", time = "", dob = "", vip = "0", prefs = "", confirmed = "0",
                payType = "", complete = "no", instr = "", address = "", lat = "", lng = "", promo = "", billNo = "", paidOn = "";
        List<String> tables = new ArrayList<>();
        List<Line> cart = new ArrayList<>();
        boolean paid;
        double redeem, paidAmount, tip;
    }
    static final class Kot { int id; String tableNo, floor = "", section = "", type, start, status = "NEW", chef = ""; List<Line> lines = new ArrayList<>(); }
    static final class Bill { double total, disc, redeem, fin, withTax, max; String rewards; JsonArray taxes = new JsonArray(); JsonObject coupon; }

    private static final String EXPIRED = "Expired Session Token";
    private static final String[] USER_KEYS = {"business_id", "business_name", "business_email", "branch", "relationship_id",
            "have_branches", "time_zone", "currency", "user_type_id", "phone_no", "user_id", "business_type_id"};
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss"), STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private String base = "http://127.0.0.1:8765", bizId, lastLogin = "";
    private JsonObject biz;
    private JsonArray menus;
    private ZoneId zone;
    private byte[] placeholder;
    private final Set<String> images = new HashSet<>();
    private int nextOrder, nextKot;
    private final Set<String> sessions = new HashSet<>();
    private final List<String> deviceTokens = new ArrayList<>(), notices = new ArrayList<>();
    private final Map<String, Floor> floors = new LinkedHashMap<>();
    private final Map<String, Section> sections = new LinkedHashMap<>();
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final Map<String, JsonObject[]> menuIndex = new HashMap<>();
    private final Map<String, Customer> customers = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Kot> kots = new LinkedHashMap<>();
    private final Map<String, String> usedBillNos = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();

    // ---------------------------------------------------------------- start / stop / http

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in listening on " + s.base + "/api/");
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with fresh state read from the seed file. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.load(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.base = "http://127.0.0.1:" + s.getPort();
        return s;
    }

    public void stop() { http.stop(0); }

    public int getPort() { return http.getAddress().getPort(); }

    /** Customer notices sent so far (buzz, order ready, confirmations). */
    public synchronized List<String> notices() { return new ArrayList<>(notices); }

    /** Feedback forms received so far (without the session fields). */
    public synchronized List<JsonObject> feedbacks() { return new ArrayList<>(feedbacks); }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), host = x.getRequestHeaders().getFirst("Host"), q = x.getRequestURI().getQuery(), type = "application/json; charset=utf-8";
            String text;
            int code = 200;
            synchronized (this) {
                if (host != null) base = "http://" + host;
                if (path.startsWith("/api/")) {
                    JsonObject r = call(path.substring(5), parseBody(x.getRequestBody()));
                    if (r == null) { code = 404; r = fail("Unknown method"); }
                    text = gson.toJson(r);
                } else if (path.equals("/dashboard")) {
                    text = dashboardPage(q != null && q.startsWith("token=") ? q.substring(6) : "");
                    type = "text/html; charset=utf-8";
                } else if (path.startsWith("/images/") && images.contains(path.substring(8))) {
                    text = "";
                    type = "image/png";
                } else {
                    code = 404;
                    text = "Not found";
                    type = "text/plain";
                }
            }
            byte[] out = type.equals("image/png") ? placeholder : text.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, out.length);
            x.getResponseBody().write(out);
        } finally {
            x.close();
        }
    }

    private static JsonObject parseBody(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        try {
            return new JsonParser().parse(new String(b.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    // ---------------------------------------------------------------- routes

    /** Runs one API method on the state; null for an unknown method. Also usable in-process. */
    public synchronized JsonObject call(String m, JsonObject b) {
        try {
            String key = str(biz, "api_key");
            if (!key.isEmpty() && !key.equals(str(b, "X-API-KEY"))) return fail("Invalid API key");
            if (m.equals("login_new")) return login(b);
            if (m.equals("forgotRequest")) return forgot(str(b, "username").trim());
            if (!sessions.contains(str(b, "session_token"))) {
                JsonObject r = fail(EXPIRED);
                r.addProperty("content", EXPIRED);
                r.addProperty("status1", false);
                return r;
            }
            switch (m) {
                case "roles": return ok("Roles", "roles", biz.get("roles").deepCopy());
                case "notifications": deviceTokens.add(str(b, "devicetoken")); return ok("Device registered");
                case "reservationsCount": return counts();
                case "floorsList": return floorsList();
                case "getSectionList": return sectionList();
                case "getTablesList": return tablesList();
                case "getTables": return freeTables(str(b, "floor_id"));
                case "getNames": return names(str(b, "phone").trim());
                case "quickReservation": return walkIn(b);
                case "addReservation": return addReservation(b);
                case "reservationsList": return guestList("reservation", "reservations", "No reservations found");
                case "reservationMoveToOngoing": return seat(b);
                case "updateReservation": return updateReservation(b);
                case "cancelReservation": return cancelReservation(order(b));
                case "buzzMsg": return buzzMsg(order(b));
                case "reservationsOrders": return guestList("preorder", "reservations_orders_info", "No orders found");
                case "cancelOrder": return preorderAction(order(b), true);
                case "buzzOrder": return preorderAction(order(b), false);
                case "getCartItems": return cartItemsSimple(order(b));
                case "ongoingReservationsOrders": return ongoingList();
                case "restaurantMenuItemsList": return menu();
                case "getCartItems_new": return cart(order(b));
                case "addToCart": return addToCart(b);
                case "updateCartItem": return changeCartItem(b, false);
                case "deleteCartItem": return changeCartItem(b, true);
                case "pushToKitchen": return pushToKitchen(order(b));
                case "billKOTPDF": return kotText(kots.get(toInt(str(b, "kot_id"))));
                case "billPDF": return billText(order(b));
                case "kitchenOrders": return kitchenOrders();
                case "acceptKitchenOrders": return moveKot(b, "NEW", "ACCEPTED", "Order accepted");
                case "readyKitchenOrders": return moveKot(b, "ACCEPTED", "READY", "Order is ready");
                case "closeKitchenOrders": return moveKot(b, "READY", "CLOSED", "Order closed");
                case "generateBill": return generateBill(b, false);
                case "generateBill2":
                case "generateBill3": return generateBill(b, true);
                case "generateBill4": return manualPromo(b);
                case "getPaymentmethod": return paymentMethods(order(b));
                case "checkBillNo": return checkBillNo(b);
                case "billPayment_pickup": return billPayment(b, "pickup");
                case "billPayment_delivery": return billPayment(b, "delivery");
                case "ongoingOrderComplete": return completeOrder(b);
                case "create_pickup": return createTakeout(b, "pickup");
                case "create_delivery": return createTakeout(b, "delivery");
                case "pickuporders": return takeoutList("pickup");
                case "deliveryorders": return takeoutList("delivery");
                case "update_order_instructions": return orderInstructions(b, false);
                case "acceptorders_post": return orderInstructions(b, true);
                case "can_upcomorder": return takeoutAction(order(b), "cancel");
                case "order_close": return takeoutAction(order(b), "close");
                case "order_ready": return takeoutAction(order(b), "ready");
                case "dashBoard": return ok("Dashboard", "result", base + "/dashboard?token=" + str(b, "session_token"));
                case "feedback": return feedback(b);
                case "rewardsInfo": return rewardsInfo(order(b));
                default: return null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return fail("Invalid request: " + e);
        }
    }

    // ---------------------------------------------------------------- auth

    private JsonObject login(JsonObject b) {
        String u = str(b, "business_email").trim();
        if (!isUser(u) || !str(b, "password").equals(str(biz, "password"))) return fail("Invalid email/phone or password");
        String tok = UUID.randomUUID().toString().replace("-", "");
        sessions.add(tok);
        JsonObject d = new JsonObject();
        for (String k : USER_KEYS) d.addProperty(k, str(biz, k));
        d.addProperty("last_login", lastLogin);
        d.addProperty("session_token", tok);
        d.addProperty("is_admin", biz.get("is_admin").getAsInt());
        d.add("conf", o("printers", biz.get("printers").deepCopy()));
        // Each feature's value ("1" on, "0" off) for the role and for the business comes from the seed;
        // entries [0] and [1] are pickup and delivery.
        JsonArray perms = new JsonArray(), opts = new JsonArray();
        for (Map.Entry<String, JsonElement> f : biz.getAsJsonObject("features").entrySet()) {
            JsonObject v = f.getValue().getAsJsonObject();
            String name = f.getKey(), k = str(v, "key");
            perms.add(o("name", name, "is_default", name.equals(str(biz, "default_feature")) ? "1" : "0", k, str(v, "role")));
            opts.add(o("name", name, k, str(v, "business")));
        }
        d.add("user_role_permission", o("app", perms));
        d.add("business_options", o("app", opts));
        lastLogin = now().format(STAMP);
        return ok("Login successful", "user_details", d);
    }

    private boolean isUser(String u) { return u.equalsIgnoreCase(str(biz, "business_email")) || u.equals(str(biz, "phone_no")); }

    private JsonObject forgot(String u) {
        return isUser(u) ? ok("Password reset instructions have been sent to " + str(biz, "business_email")) : fail("No account found for " + u);
    }

    // ---------------------------------------------------------------- floors, sections, tables, customers

    private JsonObject counts() {
        int res = 0, ongoing = 0, takeout = 0;
        for (Order o : orders.values()) {
            if (upcoming(o, "reservation")) res++;
            if (is(o, "ongoing")) ongoing++;
            if (is(o, "open")) takeout++;
        }
        return ok("Counts", "Reservations_Count", "" + res, "ongoing", "" + ongoing, "takeout", "" + takeout);
    }

    /** Number of tables on a floor (floorId) or in a section (sectionId), optionally only the free ones. */
    private String count(String floorId, String sectionId, boolean free) {
        int n = 0;
        for (Table t : tables.values())
            if ((sectionId == null ? sections.get(t.section_id).floor_id.equals(floorId) : t.section_id.equals(sectionId)) && (!free || t.resId.isEmpty())) n++;
        return "" + n;
    }

    private JsonObject floorsList() {
        JsonObject l = new JsonObject();
        for (Floor f : floors.values())
            l.add(f.floor_id, o("floor_id", f.floor_id, "floor_no", f.floor_no, "business_id", bizId, "no_of_tables", count(f.floor_id, null, false),
                    "floor_rows", f.floor_rows, "floor_columns", f.floor_columns, "branch", f.branch));
        return ok("Floors", "floors_list", l);
    }

    private JsonObject sectionList() {
        JsonObject l = new JsonObject();
        for (Section s : sections.values())
            l.add(s.section_id, o("section_id", Integer.parseInt(s.section_id), "section_name", s.section_name, "floor_id", s.floor_id,
                    "floor_no", floors.get(s.floor_id).floor_no, "available_tables", count(null, s.section_id, true)));
        return ok("Sections", "sections", l);
    }

    private JsonObject tablesList() {
        JsonArray a = new JsonArray();
        for (Table t : tables.values()) {
            Section s = sections.get(t.section_id);
            boolean booked = !t.resId.isEmpty();
            a.add(o("section_id", s.section_id, "section_name", s.section_name, "floor_id", s.floor_id, "business_id", bizId,
                    "no_of_tables", count(null, s.section_id, false), "no_of_rows", s.no_of_rows, "no_of_columns", s.no_of_columns, "created_ts", str(biz, "created_ts"),
                    "table_id", t.table_id, "serial_no", t.serial, "table_no", t.table_no, "table_type", t.table_type, "no_of_seats", t.no_of_seats,
                    "image", t.no_of_seats + t.table_type + (booked ? "_red" : "_green"), "booked_Status", booked ? "1" : "0",
                    "in_time", t.inTime, "booked_date", t.date));
        }
        return ok("Tables", "details", a);
    }

    private JsonObject freeTables(String floorId) {
        JsonArray a = new JsonArray();
        for (Table t : tables.values()) {
            Section s = sections.get(t.section_id);
            if (s.floor_id.equals(floorId) && t.resId.isEmpty())
                a.add(o("section_id", s.section_id, "table_id", t.table_id, "table_type", t.table_type, "section_name", s.section_name,
                        "table_no", t.table_no, "no_of_seats", t.no_of_seats));
        }
        return a.size() == 0 ? fail("No Table is Available") : ok("Available tables", "available_tables", a);
    }

    private JsonObject names(String phone) {
        Customer c = customers.get(phone);
        return c == null ? ok("New customer", "name", "", "dob", "", "is_vip", "0") : ok("Customer found", "name", c.name, "dob", c.dob, "is_vip", c.is_vip);
    }

    private JsonObject walkIn(JsonObject b) {
        List<Table> ts = new ArrayList<>();
        String err = pickTables(b, null, ts);
        if (err != null) return fail(err);
        int seats = 0;
        for (Table t : ts) seats += toInt(t.no_of_seats);
        if (toInt(str(b, "members")) > seats) return fail("Please Select More Table Numbers");
        Order o = newOrder("dinein", "ongoing", b);
        o.members = str(b, "members");
        o.vip = str(b, "is_vip").equals("1") ? "1" : "0";
        upsertCustomer(o, true);
        book(o, ts);
        return ok("Table " + tableNos(o) + " booked for " + label(o));
    }

    // ---------------------------------------------------------------- reservations and pre-orders

    private JsonObject addReservation(JsonObject b) {
        if ((str(b, "name") + str(b, "phone_no")).trim().isEmpty()) return fail("Please Enter Phone Number or Customer Name");
        LocalDate d = parseDate(str(b, "booked_date"));
        LocalTime t = parseTime(str(b, "in_time"));
        if (d == null || t == null) return fail("Please select a valid date and time");
        if (d.isBefore(now().toLocalDate())) return fail("Please select a future date");
        Order o = newOrder("reservation", "reserved", b);
        o.members = str(b, "members");
        o.date = d.toString();
        o.time = t.format(HMS);
        o.vip = str(b, "is_VIP").equals("1") ? "1" : "0";
        upsertCustomer(o, true);
        return ok("Reservation booked for " + label(o) + " on " + o.date + " at " + o.time.substring(0, 5));
    }

    /** Upcoming reservations (ReservationsPojo) or pre-orders (ReservationsOrdersInfo), not yet seated or cancelled. */
    private JsonObject guestList(String kind, String key, String none) {
        JsonArray a = new JsonArray();
        for (Order o : orders.values()) if (upcoming(o, kind)) a.add(guestJson(o));
        return a.size() == 0 ? fail(none, key, a) : ok("Found " + a.size(), key, a);
    }

    private JsonObject seat(JsonObject b) {
        Order o = order(b);
        if (!is(o, "reserved")) return fail("Reservation not found or already seated");
        List<Table> ts = new ArrayList<>();
        String err = pickTables(b, null, ts);
        if (err != null) return fail(err);
        o.kind = "dinein";
        o.state = "ongoing";
        if (o.members.isEmpty()) o.members = str(b, "table_for");
        if (str(b, "is_vip").matches("[01]")) o.vip = str(b, "is_vip");
        upsertCustomer(o, false);
        book(o, ts);
        return ok(label(o) + " seated at table " + tableNos(o));
    }

    private JsonObject updateReservation(JsonObject b) {
        Order o = order(b);
        if (!is(o, "reserved", "ongoing")) return fail("Reservation not found");
        List<Table> ts = new ArrayList<>();
        if (!tableIds(b).isEmpty()) {
            if (!is(o, "ongoing")) return fail("Seat the reservation before choosing tables");
            String err = pickTables(b, o.id, ts);
            if (err != null) return fail(err);
        }
        if (!str(b, "members").trim().isEmpty()) o.members = str(b, "members").trim();
        LocalDate d = parseDate(str(b, "booked_date"));
        LocalTime t = parseTime(str(b, "in_time"));
        if (is(o, "reserved") && d != null) o.date = d.toString();
        if (is(o, "reserved") && t != null) o.time = t.format(HMS);
        if (!ts.isEmpty()) { // move the session, keeping its start time
            String date = o.date, time = o.time;
            free(o);
            book(o, ts);
            o.date = date;
            o.time = time;
            for (Table x : ts) { x.inTime = time; x.date = date; }
        }
        return ok("Reservation updated");
    }

    private JsonObject cancelReservation(Order o) {
        if (!is(o, "reserved", "ongoing")) return fail("Reservation not found");
        if (o.paid) return fail("A paid order cannot be cancelled");
        o.state = "cancelled";
        free(o);
        return ok("Reservation cancelled");
    }

    private JsonObject buzzMsg(Order o) {
        if (!is(o, "reserved")) return fail("Reservation not found");
        notice("Table ready message to " + label(o) + " " + o.phone);
        String sent = "Table ready message sent to " + label(o);
        return ok(sent, "success", sent); // the app's buzz reply reads "success"
    }

    private JsonObject preorderAction(Order o, boolean cancel) {
        if (!is(o, "reserved") || !o.kind.equals("preorder")) return fail("Order not found");
        if (cancel) o.state = "cancelled";
        else o.confirmed = "1";
        notice("Order " + o.id + (cancel ? " cancelled for " : " confirmed for ") + label(o) + " " + o.phone);
        return ok(cancel ? "Order " + o.id + " cancelled" : "Order " + o.id + " confirmed and " + label(o) + " notified");
    }

    private JsonObject cartItemsSimple(Order o) {
        if (o == null) return fail("Order not found");
        JsonArray a = new JsonArray();
        for (Line l : o.cart) {
            JsonArray tops = new JsonArray();
            for (Top t : l.tops) tops.add(o("topping_name", t.name, "topping_price", t.price, "topping_qty", "" + t.qty));
            a.add(o("menu_name", l.name, "qty", l.qty, "price", l.price, "menuitem_toppings", tops,
                    "business_id", bizId, "category_id", l.catId, "menu_id", l.menuId));
        }
        return ok("Cart items", "data", a);
    }

    private JsonObject ongoingList() {
        JsonArray a = new JsonArray();
        for (Order o : orders.values()) {
            if (!is(o, "ongoing")) continue;
            Table first = tables.get(o.tables.get(0));
            JsonObject j = guestJson(o);
            j.addProperty("table_nos", tableNos(o));
            j.addProperty("date_of_birth", dob(o));
            j.addProperty("floor_id", sections.get(first.section_id).floor_id);
            j.addProperty("section_id", first.section_id);
            j.addProperty("table_id", String.join(",", o.tables));
            j.addProperty("item_count", "" + itemCount(o));
            addRewards(j, o);
            a.add(j);
        }
        return a.size() == 0 ? fail("No ongoing orders", "ongoing_reservations", a) : ok("Ongoing orders", "ongoing_reservations", a);
    }

    // ---------------------------------------------------------------- menu and cart

    private JsonObject menu() {
        JsonArray a = menus.deepCopy();
        for (JsonElement m : a) for (JsonElement c : m.getAsJsonObject().getAsJsonArray("categories"))
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("menu_items")) {
                JsonObject it = i.getAsJsonObject();
                it.addProperty("menuitem_qty", "0");
                it.addProperty("kot_qty", "0");
                for (JsonElement t : it.getAsJsonArray("menuitem_toppings")) {
                    t.getAsJsonObject().addProperty("topping_qty", "0");
                    t.getAsJsonObject().addProperty("kot_top_qty", "0");
                }
            }
        return ok("Menu", "data", o("url", base + "/images", "menu", o("menus", a)));
    }

    private JsonObject cart(Order o) {
        if (o == null) return fail("Order not found");
        JsonArray a = new JsonArray();
        for (Line l : o.cart) a.add(entry(l, false));
        return ok(a.size() == 0 ? "Cart is empty" : "Cart items", "data", o("cartItems", a));
    }

    /** Replaces the cart; the server keeps its own kitchen counts, so nothing already sent is reduced or removed. */
    private JsonObject addToCart(JsonObject b) {
        Order o = order(b);
        if (!is(o, "reserved", "ongoing", "open")) return fail("Order not found or closed");
        if (o.paid) return fail("This order is already paid");
        JsonElement cj = b.get("cart_json");
        if (cj != null && cj.isJsonPrimitive()) cj = cj.getAsString().trim().isEmpty() ? null : new JsonParser().parse(cj.getAsString());
        JsonElement items = cj != null && cj.isJsonObject() ? cj.getAsJsonObject().get("CartItems") : null;
        List<Line> fresh = new ArrayList<>();
        if (items != null && items.isJsonArray()) for (JsonElement e : items.getAsJsonArray()) {
            JsonObject mo = e.getAsJsonObject();
            for (JsonElement c : mo.getAsJsonArray(mo.has("Categories") ? "Categories" : "categories"))
                for (JsonElement i : c.getAsJsonObject().getAsJsonArray("menu_items")) {
                    Line l = line(i.getAsJsonObject());
                    if (l != null) fresh.add(l);
                }
        }
        boolean kept = false;
        List<Line> old = new ArrayList<>(o.cart);
        for (Line l : fresh) {
            Line p = null;
            for (Line x : old) if (x.id.equals(l.id) && p == null) p = x;
            if (p == null) continue;
            old.remove(p);
            l.kot = p.kot;
            if (l.qty < p.kot) { l.qty = p.kot; kept = true; }
            for (Top pt : p.tops) {
                Top t = null;
                for (Top y : l.tops) if (y.name.equals(pt.name)) t = y;
                if (t == null && pt.kot > 0) { t = pt; t.qty = pt.kot; l.tops.add(t); kept = true; }
                if (t == null) continue;
                t.kot = pt.kot;
                if (t.qty < pt.kot) { t.qty = pt.kot; kept = true; }
            }
        }
        for (Line p : old) if (p.kot > 0) {
            p.qty = p.kot;
            p.tops.removeIf(t -> t.kot == 0);
            for (Top t : p.tops) t.qty = t.kot;
            fresh.add(p);
            kept = true;
        }
        fresh.removeIf(l -> l.qty <= 0);
        o.cart = fresh;
        return ok(kept ? "Cart updated. Items already sent to the kitchen were kept" : "Cart updated");
    }

    /** updateCartItem / deleteCartItem: the line of category_id whose item id (or menu id) is menu_id. */
    private JsonObject changeCartItem(JsonObject b, boolean delete) {
        Order o = order(b);
        if (o == null || o.paid) return fail("Order not found or paid");
        String cat = str(b, "category_id"), id = str(b, "menu_id");
        for (Line l : o.cart) if (l.catId.equals(cat) && (l.id.equals(id) || l.menuId.equals(id))) {
            int q = delete ? 0 : toInt(str(b, "qty"));
            if (q < l.kot) return fail("Items already sent to the kitchen cannot be removed");
            l.qty = q;
            o.cart.removeIf(x -> x.qty <= 0);
            return ok(delete ? "Item removed from the cart" : "Cart updated");
        }
        return fail("Item not found in the cart");
    }

    // ---------------------------------------------------------------- kitchen

    private JsonObject pushToKitchen(Order o) {
        if (!is(o, "reserved", "ongoing", "open")) return fail("Order not found or closed");
        Kot k = new Kot();
        for (Line l : o.cart) {
            Line d = gson.fromJson(gson.toJson(l), Line.class);
            d.qty = d.kot = l.qty - l.kot;
            d.tops.removeIf(t -> t.qty <= t.kot);
            for (Top t : d.tops) t.qty = t.kot = t.qty - t.kot;
            if (d.qty > 0 || !d.tops.isEmpty()) k.lines.add(d);
        }
        if (k.lines.isEmpty()) return fail("No new items to send to the kitchen");
        for (Line l : o.cart) { l.kot = l.qty; for (Top t : l.tops) t.kot = t.qty; }
        k.id = nextKot++;
        k.start = now().format(STAMP);
        k.type = kindName(o);
        k.tableNo = o.kind.equals("pickup") ? "Pick Up" : o.kind.equals("delivery") ? "delivery" : o.kind.equals("dinein") ? tableNos(o) : "Pre Order";
        if (o.kind.equals("dinein")) {
            Section s = sections.get(tables.get(o.tables.get(0)).section_id);
            k.floor = floors.get(s.floor_id).floor_no;
            k.section = s.section_name;
        }
        kots.put(k.id, k);
        return ok("Order sent to the kitchen", "kot_id", k.id);
    }

    private JsonObject kitchenOrders() {
        JsonArray a = new JsonArray();
        for (Kot k : kots.values()) {
            if (k.status.equals("CLOSED")) continue;
            JsonArray items = new JsonArray();
            for (Line l : k.lines) items.add(entry(l, false));
            a.add(o("kotid", "" + k.id, "business_id", bizId, "table_no", k.tableNo, "floor", k.floor, "section", k.section,
                    "ordertype", k.type, "starttime", k.start, "kot_status", k.status, "items", o("cartItems", items)));
        }
        return ok(a.size() == 0 ? "No Kitchen Orders found." : "Kitchen orders", "data", a);
    }

    private JsonObject moveKot(JsonObject b, String from, String to, String done) {
        Kot k = kots.get(toInt(str(b, "kot_id")));
        if (k == null) return fail("Kitchen order not found");
        if (!k.status.equals(from)) return fail("Kitchen order " + k.id + " is " + k.status);
        k.status = to;
        if (to.equals("ACCEPTED")) k.chef = str(b, "chef_id");
        return ok(done + " (" + k.type + " : " + k.id + ")");
    }

    private JsonObject kotText(Kot k) {
        if (k == null) return fail("Kitchen order not found");
        StringBuilder s = new StringBuilder();
        row(s, str(biz, "business_name"));
        row(s, "KOT No: " + k.id);
        row(s, k.type + (k.type.equals("Dine In") ? " - Table: " + k.tableNo + " (" + k.floor + " / " + k.section + ")" : ""));
        row(s, "Time: " + k.start);
        row(s, "--------------------------------");
        row(s, "Item", "Qty");
        for (Line l : k.lines) {
            row(s, l.name, "" + l.qty);
            for (Top t : l.tops) row(s, "  + " + t.name, "" + t.qty);
        }
        return ok("KOT", "html", s.toString());
    }

    // ---------------------------------------------------------------- bills, payments

    /** Totals: lines less item discounts; promo on that; redeem capped; taxes on what is left. */
    private Bill bill(Order o) {
        Bill bl = new Bill();
        for (Line l : o.cart) bl.total += lineGross(l) - lineDisc(l);
        bl.total = r2(bl.total);
        Customer c = customers.get(o.phone);
        double bal = c == null ? 0 : c.rewards;
        bl.rewards = bal > 0 ? m2(bal) : "";
        // A cart-less (manual) bill is typed in the app, which checks the points against it.
        bl.max = r2(o.cart.isEmpty() ? bal : Math.min(bal, bl.total * num(str(biz, "redeem_percentage")) / 100));
        JsonObject p = promo(o.promo);
        if (p != null) {
            double d = num(str(p, "coupon_disc"));
            bl.disc = r2(Math.min(bl.total, str(p, "coupon_cal_type").equals("percentage") ? bl.total * d / 100 : d));
            bl.coupon = p.deepCopy();
        }
        bl.redeem = o.paid ? o.redeem : r2(Math.max(0, Math.min(Math.min(o.redeem, bl.max), bl.total - bl.disc)));
        bl.fin = r2(bl.total - bl.disc - bl.redeem);
        double tax = 0;
        for (JsonElement e : biz.getAsJsonArray("taxes")) {
            double amt = r2(bl.fin * num(str(e.getAsJsonObject(), "tax_per")) / 100);
            tax += amt;
            bl.taxes.add(o("tax_name", str(e.getAsJsonObject(), "tax_name"), "tax_per", str(e.getAsJsonObject(), "tax_per"), "tax_amt", amt));
        }
        bl.withTax = r2(bl.fin + tax);
        return bl;
    }

    /** generateBill starts a clean bill; generateBill2/3 apply accepted_redeem_amt and promo_code (a bad code still returns the bill). */
    private JsonObject generateBill(JsonObject b, boolean apply) {
        Order o = order(b);
        if (o == null) return fail("Order not found");
        if (o.cart.isEmpty()) return fail("No items in the cart");
        String err = null, code = str(b, "promo_code").trim();
        if (!o.paid) {
            o.redeem = apply ? num(str(b, "accepted_redeem_amt")) : 0;
            o.promo = apply && promo(code) != null ? str(promo(code), "coupon_no") : "";
            if (apply && !code.isEmpty() && promo(code) == null) err = "Invalid promo code";
        }
        Bill bl = bill(o);
        o.redeem = bl.redeem;
        JsonArray items = new JsonArray();
        for (Line l : o.cart) items.add(entry(l, true));
        JsonObject d = o("bill_total", m2(bl.total), "bill_disc", m2(bl.disc), "accepted_redeem_amt", bl.redeem,
                "bill_total_final", m2(bl.fin), "bill_total_with_tax", m2(bl.withTax), "tax_Component", bl.taxes,
                "tot_rewards_amt", bl.rewards, "redeem_percentage", str(biz, "redeem_percentage"), "max_redeem_amt", bl.max,
                "promo_code", o.promo, "coupon", bl.coupon);
        Object[] kv = {"billdata", o("cartItems", items, "bill_details", d), "payment_status", o.paid ? "paid" : "pending",
                "order_status", o.confirmed.equals("1") ? "accepted" : "notaccepted"};
        return err != null ? fail(err, kv) : ok(o.promo.isEmpty() ? "Bill generated" : "Congratulations! Coupon Applied Successfully", kv);
    }

    /** generateBill4: a promo code on a typed bill amount (order without a cart). */
    private JsonObject manualPromo(JsonObject b) {
        Order o = order(b);
        double amt = num(str(b, "bill_amount"));
        JsonObject p = promo(str(b, "promo_code"));
        if (p == null) return fail("Invalid promo code");
        if (amt <= 0) return fail("Please enter a valid bill amount");
        double d = num(str(p, "coupon_disc")), disc = r2(Math.min(amt, str(p, "coupon_cal_type").equals("percentage") ? amt * d / 100 : d));
        if (o != null && !o.paid && o.cart.isEmpty()) o.promo = str(p, "coupon_no");
        return ok("Congratulations! Coupon Applied Successfully", "data", o("bill_amount_after_disc", r2(amt - disc), "coupon_disc_amount", disc));
    }

    private JsonObject paymentMethods(Order o) {
        if (o == null) return fail("Order not found");
        JsonArray m = biz.getAsJsonArray("payment_methods").deepCopy();
        JsonObject ps = o.paid ? o("status", false, "error", "Payment already done for this order") : o("status", true, "error", "");
        return ok(m.size() == 0 ? "No payment methods configured" : "Payment methods",
                "data", o("payment_details", m, "payment_status", ps, "img_url", base + "/images"));
    }

    private JsonObject checkBillNo(JsonObject b) {
        String no = str(b, "bill_no").trim(), owner = usedBillNos.get(no);
        Order o = order(b);
        if (no.isEmpty()) return fail("Please enter the bill number");
        if (owner != null && (o == null || !owner.equals(o.id))) return fail("Bill number " + no + " is already used");
        return ok("Bill number accepted");
    }

    /** Records the payment (from a payment_details object, or the body itself); null when done, else the error. */
    private String pay(Order o, String billNo, JsonObject pd) {
        if (o.paid) return "Payment already done for this order";
        String owner = usedBillNos.get(billNo), amount = str(pd, "payment_amount");
        if (!billNo.isEmpty() && owner != null && !owner.equals(o.id)) return "Bill number " + billNo + " is already used";
        Bill bl = bill(o);
        o.paid = true;
        o.redeem = bl.redeem;
        o.billNo = billNo;
        o.payType = str(pd, "payment_type").isEmpty() ? "Cash" : str(pd, "payment_type");
        o.complete = "yes";
        o.paidAmount = amount.trim().isEmpty() ? bl.withTax : num(amount);
        o.tip = num(str(pd, "tip_amount"));
        o.paidOn = now().toLocalDate().toString();
        if (!billNo.isEmpty()) usedBillNos.put(billNo, o.id);
        Customer c = customers.get(o.phone);
        if (c != null) { // a cart-less (manual) bill redeems what the app reports
            JsonElement rd = pd.get("reward_details");
            double used = o.cart.isEmpty() ? Math.max(0, Math.min(c.rewards, rd != null && rd.isJsonObject() ? num(str(rd.getAsJsonObject(), "accepted_redeem_amt")) : 0)) : bl.redeem;
            c.rewards = r2(c.rewards - used + (o.cart.isEmpty() ? o.paidAmount : bl.fin) * num(str(biz, "reward_earn_percentage")) / 100);
        }
        return null;
    }

    private static JsonObject details(JsonObject b) {
        return b.has("payment_details") && b.get("payment_details").isJsonObject() ? b.getAsJsonObject("payment_details") : b;
    }

    private JsonObject billPayment(JsonObject b, String kind) {
        Order o = order(b);
        if (!is(o, "open") || !o.kind.equals(kind)) return fail("Order not found");
        if (b.has("special_instructions")) o.instr = str(b, "special_instructions");
        if (!str(b, "address").isEmpty()) o.address = str(b, "address");
        String err = pay(o, str(details(b), "transaction_id").trim(), details(b));
        return err != null ? fail(err) : ok("Payment of " + str(biz, "currency") + m2(o.paidAmount) + " received for order " + o.id);
    }

    /** ongoingOrderComplete: pays (if not yet paid) and closes the order, freeing its tables. */
    private JsonObject completeOrder(JsonObject b) {
        Order o = order(b);
        if (!is(o, "ongoing", "open")) return fail("Order not found or already closed");
        String billNo = !str(b, "bill_no").isEmpty() ? str(b, "bill_no") : str(details(b), "transaction_id");
        String err = o.paid ? null : pay(o, billNo.trim(), details(b));
        if (err != null) return fail(err);
        o.state = "closed";
        free(o);
        return ok("Order " + o.id + " completed");
    }

    private JsonObject billText(Order o) {
        if (o == null) return fail("Order not found");
        Bill bl = bill(o);
        String cur = str(biz, "currency");
        StringBuilder s = new StringBuilder();
        row(s, str(biz, "business_name"));
        row(s, "Bill for order " + o.id + (o.billNo.isEmpty() ? "" : "  Bill No: " + o.billNo));
        row(s, kindName(o) + (o.kind.equals("dinein") ? " - Table: " + tableNos(o) : "") + (o.name.isEmpty() ? "" : " - " + o.name));
        row(s, "Date: " + now().format(STAMP));
        row(s, "--------------------------------");
        for (Line l : o.cart) {
            row(s, l.name + " x" + l.qty, cur + m2(lineGross(l) - lineDisc(l)));
            for (Top t : l.tops) row(s, "  + " + t.name + " x" + t.qty);
            if (lineDisc(l) > 0) row(s, "  Disc. " + l.discount, "-" + cur + m2(lineDisc(l)));
        }
        row(s, "--------------------------------");
        row(s, "Sub Total", cur + m2(bl.total));
        if (bl.disc > 0) row(s, "Coupon " + o.promo, "-" + cur + m2(bl.disc));
        if (bl.redeem > 0) row(s, "Rewards", "-" + cur + m2(bl.redeem));
        for (JsonElement e : bl.taxes) row(s, str(e.getAsJsonObject(), "tax_name") + " " + str(e.getAsJsonObject(), "tax_per") + "%", cur + m2(num(str(e.getAsJsonObject(), "tax_amt"))));
        row(s, "Total", cur + m2(bl.withTax));
        if (o.paid) row(s, "Paid (" + o.payType + ")", cur + m2(o.paidAmount));
        if (o.tip > 0) row(s, "Tip", cur + m2(o.tip));
        row(s, "Thank you! Visit again");
        return ok("Bill", "html", s.toString());
    }

    // ---------------------------------------------------------------- takeout

    private JsonObject createTakeout(JsonObject b, String kind) {
        if ((str(b, "name") + str(b, "phone_no")).trim().isEmpty()) return fail("Please enter the customer name or phone number");
        Order o = newOrder(kind, "open", b);
        o.time = "00:00:00";
        upsertCustomer(o, true);
        return ok("Order " + o.id + " created", "res_id", o.id);
    }

    private JsonObject takeoutList(String kind) {
        JsonArray a = new JsonArray();
        for (Order o : orders.values()) {
            if (!is(o, "open") || !o.kind.equals(kind)) continue;
            JsonObject j = o("reservation_id", o.id, "name", o.name, "phone_no", o.phone, "booked_date", o.date, "in_time", o.time,
                    "confirmed", o.confirmed, "payment_type", o.payType, "order_complete", o.complete, "special_instructions", o.instr,
                    "address", o.address, "lat", o.lat, "long", o.lng, "is_vip", vip(o).equals("1"), "item_count", itemCount(o));
            addRewards(j, o);
            a.add(j);
        }
        return a.size() == 0 ? fail("No " + kind + " orders found", "reservations_info", a) : ok("Orders", "reservations_info", a);
    }

    /** update_order_instructions / acceptorders_post: dateandtime is "yyyy-MM-dd h:mmAM". */
    private JsonObject orderInstructions(JsonObject b, boolean accept) {
        Order o = order(b);
        if (!is(o, "open")) return fail("Order not found");
        String[] dt = str(b, "dateandtime").trim().split(" ", 2);
        LocalDate d = parseDate(dt[0]);
        LocalTime t = dt.length > 1 ? parseTime(dt[1]) : null;
        if (d != null) o.date = d.toString();
        if (t != null) o.time = t.format(HMS);
        if (b.has("address")) o.address = str(b, "address");
        if (b.has("special_instructions")) o.instr = str(b, "special_instructions");
        if (!accept) return ok("Order details updated");
        if (o.cart.isEmpty()) return fail("Add items before accepting the order");
        o.confirmed = "1";
        notice("Order " + o.id + " accepted for " + label(o) + " " + o.phone);
        return ok("Order " + o.id + " accepted");
    }

    private JsonObject takeoutAction(Order o, String what) {
        if (!is(o, "open")) return fail("Order not found");
        switch (what) {
            case "cancel":
                if (o.paid) return fail("A paid order cannot be cancelled");
                for (Line l : o.cart) if (l.kot > 0) return fail("Items of this order are already in the kitchen");
                o.state = "cancelled";
                return ok("Order " + o.id + " cancelled");
            case "close":
                if (!o.paid) return fail("Payment is pending for order " + o.id);
                o.state = "closed";
                return ok("Order " + o.id + " closed");
            default:
                notice("Order " + o.id + " is ready for " + label(o) + " " + o.phone);
                return ok("Order ready message sent to " + label(o));
        }
    }

    // ---------------------------------------------------------------- feedback, rewards, dashboard

    private JsonObject feedback(JsonObject b) {
        JsonObject f = b.deepCopy();
        for (String k : new String[]{"session_token", "logout_token", "X-API-KEY"}) f.remove(k);
        feedbacks.add(f);
        Customer c = customers.get(str(b, "c_phn").trim());
        if (c != null && !str(b, "dob").trim().isEmpty()) c.dob = str(b, "dob").trim();
        JsonObject r = ok("Thank you for your feedback");
        r.addProperty("status1", true);
        return r;
    }

    private JsonObject rewardsInfo(Order o) {
        Customer c = o == null ? null : customers.get(o.phone);
        return c == null ? fail("No rewards for this order") : ok("Reward balance of " + label(o) + ": " + str(biz, "currency") + m2(c.rewards));
    }

    /** The dashBoard page: today's takings and the open work, computed from the state. */
    private String dashboardPage(String tok) {
        if (!sessions.contains(tok)) return "<html><body><h3>" + EXPIRED + "</h3></body></html>";
        String today = now().toLocalDate().toString(), cur = str(biz, "currency");
        Map<String, Double> rows = new LinkedHashMap<>();
        for (String k : new String[]{"Paid orders", "Sales", "Tips", "Dine-in orders open", "Takeout orders open", "Upcoming reservations"}) rows.put(k, 0.0);
        for (Order o : orders.values()) {
            if (o.paid && o.paidOn.equals(today)) {
                rows.merge("Paid orders", 1.0, Double::sum);
                rows.merge("Sales", o.paidAmount, Double::sum);
                rows.merge("Tips", o.tip, Double::sum);
                rows.merge("Sales by " + o.payType, o.paidAmount, Double::sum);
            }
            if (is(o, "ongoing", "open")) rows.merge(is(o, "ongoing") ? "Dine-in orders open" : "Takeout orders open", 1.0, Double::sum);
            if (upcoming(o, "reservation")) rows.merge("Upcoming reservations", 1.0, Double::sum);
        }
        for (Kot k : kots.values()) rows.merge("Kitchen orders " + k.status, 1.0, Double::sum);
        StringBuilder s = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Dashboard</title></head><body><h2>")
                .append(esc(str(biz, "business_name") + " - " + today)).append("</h2><table border=\"1\" cellpadding=\"4\">");
        for (Map.Entry<String, Double> e : rows.entrySet()) {
            boolean money = e.getKey().startsWith("Sales") || e.getKey().equals("Tips");
            s.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(esc(money ? cur + m2(e.getValue()) : "" + e.getValue().intValue())).append("</td></tr>");
        }
        return s.append("</table></body></html>").toString();
    }

    // ---------------------------------------------------------------- state helpers

    private Order newOrder(String kind, String state, JsonObject b) {
        Order o = new Order();
        o.id = "" + nextOrder++;
        o.kind = kind;
        o.state = state;
        o.name = str(b, "name").trim();
        o.phone = str(b, "phone_no").trim();
        o.dob = str(b, "dob").trim();
        o.date = now().toLocalDate().toString();
        o.time = now().format(HMS);
        orders.put(o.id, o);
        return o;
    }

    /** The order named by res_id, reservation_id or rid (string or number). */
    private Order order(JsonObject b) {
        for (String k : new String[]{"res_id", "reservation_id", "rid"}) if (!str(b, k).isEmpty()) return orders.get(str(b, k).trim());
        return null;
    }

    private static boolean is(Order o, String... states) { return o != null && Arrays.asList(states).contains(o.state); }

    private boolean upcoming(Order o, String kind) {
        return is(o, "reserved") && o.kind.equals(kind) && o.date.compareTo(now().toLocalDate().toString()) >= 0;
    }

    private void upsertCustomer(Order o, boolean visit) {
        if (o.phone.isEmpty()) return;
        Customer c = customers.computeIfAbsent(o.phone, p -> { Customer n = new Customer(); n.phone = p; return n; });
        if (!o.name.isEmpty()) c.name = o.name;
        if (!o.dob.isEmpty()) c.dob = o.dob;
        if (o.vip.equals("1")) c.is_vip = "1";
        if (visit) c.visits++;
    }

    /** table_id: a JSON array, a "[3_12, 3_13]" string (Android org.json of a list) or ""; each "<section_id>_<table_id>". */
    private static List<String> tableIds(JsonObject b) {
        List<String> ids = new ArrayList<>();
        JsonElement e = b.get("table_id");
        if (e == null || e.isJsonNull()) return ids;
        List<String> raw = new ArrayList<>();
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) raw.add(x.getAsString());
        else raw.addAll(Arrays.asList(e.getAsString().replaceAll("[\\[\\]\"]", "").split(",")));
        for (String p : raw) if (!p.trim().isEmpty()) ids.add(p.trim().substring(p.trim().lastIndexOf('_') + 1));
        return ids;
    }

    /** Fills ts with the requested tables; null when all exist and are free (or held by owner), else the error. */
    private String pickTables(JsonObject b, String owner, List<Table> ts) {
        List<String> ids = tableIds(b);
        if (ids.isEmpty()) return "Please Select Table Number";
        for (String id : ids) {
            Table t = tables.get(id);
            if (t == null) return "Table " + id + " not found";
            if (!t.resId.isEmpty() && !t.resId.equals(owner)) return "Table " + t.table_no + " is already booked";
            if (!ts.contains(t)) ts.add(t);
        }
        return null;
    }

    private void book(Order o, List<Table> ts) {
        o.tables.clear();
        o.date = now().toLocalDate().toString();
        o.time = now().format(HMS);
        for (Table t : ts) {
            t.resId = o.id;
            t.inTime = o.time;
            t.date = o.date;
            o.tables.add(t.table_id);
        }
    }

    private void free(Order o) {
        for (Table t : tables.values()) if (t.resId.equals(o.id)) t.resId = t.inTime = t.date = "";
    }

    private String tableNos(Order o) {
        List<String> n = new ArrayList<>();
        for (String id : o.tables) n.add(tables.get(id).table_no);
        return String.join(",", n);
    }

    private static String label(Order o) { return o.name.isEmpty() ? o.phone : o.name; }

    private String vip(Order o) {
        Customer c = customers.get(o.phone);
        return o.vip.equals("1") || (c != null && c.is_vip.equals("1")) ? "1" : "0";
    }

    private String dob(Order o) {
        Customer c = customers.get(o.phone);
        return !o.dob.isEmpty() || c == null ? o.dob : c.dob;
    }

    /** The ReservationsPojo / ReservationsOrdersInfo / OngoingPojo fields of an order. */
    private JsonObject guestJson(Order o) {
        Customer c = customers.get(o.phone);
        LocalDate birthday = parseDate(dob(o)), day = parseDate(o.date);
        boolean isDob = birthday != null && day != null && birthday.getDayOfMonth() == day.getDayOfMonth() && birthday.getMonth() == day.getMonth();
        return o("name", o.name, "phone_no", o.phone, "preferences", o.prefs, "table_for", o.members, "members", o.members,
                "booked_date", o.date, "in_time", o.time, "is_dob", isDob ? "1" : "0", "is_vip1", vip(o),
                "visits", "" + (c == null ? 0 : c.visits), "business_id", bizId, "reservation_id", o.id);
    }

    private void addRewards(JsonObject j, Order o) {
        Bill bl = bill(o);
        j.addProperty("tot_rewards_amt", bl.rewards);
        j.addProperty("redeem_percentage", str(biz, "redeem_percentage"));
        j.addProperty("max_redeem_amt", bl.max);
        j.addProperty("promo_code", o.promo);
    }

    private static int itemCount(Order o) {
        int n = 0;
        for (Line l : o.cart) n += l.qty;
        return n;
    }

    private static String kindName(Order o) {
        return o.kind.equals("dinein") ? "Dine In" : o.kind.equals("pickup") ? "Pick Up" : o.kind.equals("delivery") ? "Delivery" : "Pre Order";
    }

    private JsonObject promo(String code) {
        for (JsonElement e : biz.getAsJsonArray("promo_codes"))
            if (!code.trim().isEmpty() && str(e.getAsJsonObject(), "coupon_no").equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        return null;
    }

    private void notice(String s) {
        notices.add(s);
        System.out.println("[backend notice] " + s);
    }

    // ---------------------------------------------------------------- cart lines

    /** A cart line from an app menu item; names, prices and discounts come from the server's menu (unknown items are dropped). */
    private Line line(JsonObject it) {
        JsonObject[] m = menuIndex.get(str(it, "menuitem_id"));
        if (m == null) return null;
        Line l = new Line();
        l.menuId = str(m[0], "menu_id");
        l.menuName = str(m[0], "menu_name");
        l.catId = str(m[1], "cat_id");
        l.catName = str(m[1], "cat_name");
        l.id = str(m[2], "menuitem_id");
        l.name = str(m[2], "menuitem_name");
        l.type = str(m[2], "menuitem_type");
        l.desc = str(m[2], "menuitem_desc");
        l.price = str(m[2], "menuitem_price");
        l.discount = str(m[2], "menuitem_discount");
        l.qty = toInt(str(it, "menuitem_qty"));
        for (JsonElement e : m[2].getAsJsonArray("menuitem_images")) l.images.add(e.getAsString());
        JsonElement tops = it.get("menuitem_toppings");
        if (tops != null && tops.isJsonArray()) for (JsonElement e : tops.getAsJsonArray())
            for (JsonElement mt : m[2].getAsJsonArray("menuitem_toppings"))
                if (str(mt.getAsJsonObject(), "topping_name").equals(str(e.getAsJsonObject(), "topping_name")) && toInt(str(e.getAsJsonObject(), "topping_qty")) > 0) {
                    Top t = new Top();
                    t.name = str(mt.getAsJsonObject(), "topping_name");
                    t.price = str(mt.getAsJsonObject(), "topping_price");
                    t.qty = toInt(str(e.getAsJsonObject(), "topping_qty"));
                    l.tops.add(t);
                }
        return l;
    }

    private static double lineGross(Line l) {
        double g = l.qty * num(l.price);
        for (Top t : l.tops) g += t.qty * num(t.price);
        return g;
    }

    /** Item discount: "10%" of the line, or a flat amount per unit. */
    private static double lineDisc(Line l) {
        String d = l.discount.trim();
        double g = lineGross(l);
        return d.isEmpty() ? 0 : r2(d.endsWith("%") ? g * num(d.substring(0, d.length() - 1)) / 100 : Math.min(g, num(d) * l.qty));
    }

    /** One cart line in the [0][0] shape the app reads: menu > one category > one item; quantities as integer strings. */
    private JsonObject entry(Line l, boolean bill) {
        JsonArray imgs = new JsonArray(), tops = new JsonArray(), items = new JsonArray(), cats = new JsonArray();
        for (String s : l.images) imgs.add(base + "/images/" + s);
        for (Top t : l.tops)
            tops.add(o("topping_name", t.name, "topping_price", t.price, "topping_qty", "" + t.qty, "kot_top_qty", "" + t.kot, "topping_status", "1"));
        JsonObject it = o("menuitem_id", l.id, "menuitem_name", l.name, "menuitem_type", l.type, "menuitem_desc", l.desc,
                "menuitem_price", l.price, "menuitem_discount", l.discount, "menuitem_status", "1", "menuitem_qty", "" + l.qty,
                "kot_qty", "" + l.kot, "menuitem_images", imgs, "menuitem_toppings", tops);
        if (bill) {
            it.addProperty("menuitem_disc_amt", m2(lineDisc(l)));
            it.addProperty("menuitem_total", m2(lineGross(l) - lineDisc(l)));
        }
        items.add(it);
        cats.add(o("cat_id", l.catId, "cat_name", l.catName, "cat_status", "1", "menu_id", l.menuId, "menu_name", l.menuName, "menu_items", items));
        return o("menu_id", l.menuId, "menu_name", l.menuName, "menu_status", "1", "categories", cats);
    }

    // ---------------------------------------------------------------- seed

    private void load(String path) throws IOException {
        JsonObject s = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        biz = s.getAsJsonObject("business");
        placeholder = Files.readAllBytes(Paths.get(path).resolveSibling("placeholder.png"));
        for (JsonElement p : biz.getAsJsonArray("payment_methods")) images.add(str(p.getAsJsonObject(), "qr_code"));
        images.remove("");
        bizId = str(biz, "business_id");
        zone = ZoneId.of(str(biz, "time_zone"));
        nextOrder = s.get("next_order_id").getAsInt();
        nextKot = s.get("next_kot_id").getAsInt();
        for (Floor f : gson.fromJson(s.get("floors"), Floor[].class)) floors.put(f.floor_id, f);
        for (Section x : gson.fromJson(s.get("sections"), Section[].class)) sections.put(x.section_id, x);
        for (Table t : gson.fromJson(s.get("tables"), Table[].class)) {
            t.serial = "" + (tables.size() + 1);
            tables.put(t.table_id, t);
        }
        for (Customer c : gson.fromJson(s.get("customers"), Customer[].class)) customers.put(c.phone, c);
        menus = s.getAsJsonArray("menus");
        for (JsonElement m : menus) for (JsonElement c : m.getAsJsonObject().getAsJsonArray("categories"))
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("menu_items")) {
                menuIndex.put(str(i.getAsJsonObject(), "menuitem_id"), new JsonObject[]{m.getAsJsonObject(), c.getAsJsonObject(), i.getAsJsonObject()});
                for (JsonElement n : i.getAsJsonObject().getAsJsonArray("menuitem_images")) images.add(n.getAsString());
            }
        for (JsonElement e : s.getAsJsonArray("orders")) {
            JsonObject j = e.getAsJsonObject();
            String kind = str(j, "kind");
            Order o = newOrder(kind, kind.equals("pickup") || kind.equals("delivery") ? "open" : "reserved", j);
            o.members = str(j, "members");
            o.prefs = str(j, "preferences");
            o.address = str(j, "address");
            o.lat = str(j, "lat");
            o.lng = str(j, "long");
            o.date = now().toLocalDate().plusDays(j.has("in_days") ? j.get("in_days").getAsInt() : 0).toString();
            o.time = j.has("in_time") ? str(j, "in_time") : "00:00:00";
            if (j.has("cart")) for (JsonElement c : j.getAsJsonArray("cart")) o.cart.add(line(c.getAsJsonObject()));
        }
    }

    // ---------------------------------------------------------------- small utilities

    private ZonedDateTime now() { return ZonedDateTime.now(zone); }

    private static JsonObject ok(String msg, Object... kv) { return reply(true, msg, kv); }

    private static JsonObject fail(String msg, Object... kv) { return reply(false, msg, kv); }

    private static JsonObject reply(boolean status, String msg, Object... kv) {
        JsonObject r = o(kv);
        r.addProperty("status", status);
        for (String k : new String[]{"error", "msg", "message"}) r.addProperty(k, msg);
        return r;
    }

    /** A JSON object from key/value pairs; null values are left out. */
    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
            else if (v != null) j.addProperty(k, v.toString());
        }
        return j;
    }

    private static String str(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int toInt(String s) { return (int) Math.round(num(s)); }

    /** A number from text, ignoring thousands commas; 0 when blank or not a number. */
    private static double num(String s) {
        try { return Double.parseDouble(s.replace(",", "").trim()); } catch (RuntimeException e) { return 0; }
    }

    private static double r2(double v) { return Math.round(v * 100) / 100.0; }

    private static String m2(double v) { return String.format(Locale.US, "%.2f", v); }

    /** Lenient date parse; day-month only values (a birthday like 15-August) get the year 2000. */
    private static LocalDate parseDate(String s) {
        for (String p : new String[]{"yyyy-MM-dd", "dd-MM-yyyy", "dd-MMM-yyyy", "dd-MMMM-yyyy", "dd/MM/yyyy", "dd-MMMM", "dd-MMM"}) {
            try {
                return LocalDate.parse(s.trim(), new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(p)
                        .parseDefaulting(ChronoField.YEAR_OF_ERA, 2000).toFormatter(Locale.ENGLISH));
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    private static LocalTime parseTime(String s) {
        for (String p : new String[]{"HH:mm:ss", "H:mm:ss", "h:mm a", "h:mma", "H:mm"}) {
            try {
                return LocalTime.parse(s.trim(), new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(p).toFormatter(Locale.ENGLISH));
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    /** Printer text: columns with &#9;, line breaks with &#10;, everything else HTML-escaped. */
    private static void row(StringBuilder s, String... cols) {
        for (int i = 0; i < cols.length; i++) s.append(i > 0 ? "&#9;" : "").append(esc(cols[i]));
        s.append("&#10;");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
