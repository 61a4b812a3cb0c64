// Stand-in for Cabbee's backend: the app's api.php (accounts, sessions, orders, cars, places, money),
// Google's directions service (/maps/api/directions/json, reached through the http proxy) and the files
// it serves (files/db/db.sqlite built from db.sql, files/users/<uid>.jpg, files/cars/<car_id>.jpg).
// Runs in the test JVM; SMS codes are printed and kept for code(phone).
package backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    private static final String DATA = "stubs/server/backend/";
    private static final String DB_VERSION = "1";
    private static final Pattern SID = Pattern.compile("PHPSESSID=\"?(\\w+)");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FID = Pattern.compile("fid\\[(\\d+)]");
    private static final List<String> OPEN = List.of("registration", "forget", "get_actual_versions", "auth");
    private static final List<Integer> ACTIVE = List.of(10, 20, 30, 40);
    private static final String[] ADDRESS = {"city", "street", "house", "porch", "lat", "lng"};
    // fid 1..5: name, title, type, values
    private static final String[][] FILTERS = {
            {"rating", "Рейтинг водителя", "radio", "Любой", "Средний", "Старший"},
            {"animal", "Перевозка животных", "checkbox", "Нет", "Да"},
            {"nosmoke", "Не курить", "checkbox", "Нет", "Да"},
            {"child", "Детское кресло", "checkbox", "Нет", "Да"},
            {"conditioner", "Кондиционер", "checkbox", "Нет", "Да"}};

    public int intervalFirst = 60, intervalSecond = 180;
    public double androidVersion = 1.0; // the newest app version the backend announces

    private final File root = Files.createTempDirectory("backend").toFile();
    private final List<String[]> houses = new ArrayList<>(); // city, street, house, lat, lng[, kind, name]
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by phone
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<Integer, JSONObject> orders = new LinkedHashMap<>(), cars = new LinkedHashMap<>(), places = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final Random random = new Random();
    private int seq; // one id sequence for accounts, orders, cars, places
    private final SQLiteDatabase reference; // the reference database, to check car ids
    private HttpServer server;

    private static class Account {
        int uid, role, rating, photo, active;
        String phone, code, firstName = "", lastName = "";
        double money, lat, lng;
        int[] drivers = new int[6], defaults = new int[6]; // filter values by fid
        JSONObject settings = obj("sounds", 0, "tips", 1);
        List<JSONObject> lastPlaces = new ArrayList<>();
    }

    private record Payment(Account account, double sum) { }

    // error codes as in the app's assets/error.csv
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Backend() throws IOException {
        for (String line : Files.readAllLines(Paths.get(DATA + "addresses.txt"))) {
            if (!line.startsWith("#")) houses.add(line.split(";"));
        }
        File file = new File(root, "files/db/db.sqlite");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String line : Files.readAllLines(Paths.get(DATA + "db.sql"))) {
            if (!line.isBlank() && !line.startsWith("--")) db.execSQL(line);
        }
        db.setVersion(1);
        db.close();
        reference = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public static Backend start() throws IOException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.server.createContext("/", b::serve);
        b.server.start();
        return b;
    }

    public String host() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        reference.close();
    }

    public synchronized String code(String phone) {
        return accounts.get(phone).code;
    }

    public synchronized void credit(String phone, int sum) {
        accounts.get(phone).money += sum;
    }

    public synchronized JSONObject call(String phone, String method, Object... keyValues) {
        Map<String, Object> p = new HashMap<>();
        p.put("method", method);
        for (int i = 0; i < keyValues.length; i += 2) p.put((String) keyValues[i], keyValues[i + 1]);
        try {
            return new JSONObject(api(accounts.get(phone), p).toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // HTTP: files/…, the directions service, api.php (GET query or multipart POST)
    private synchronized void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath(), type = "application/json; charset=utf-8";
        byte[] out;
        if (path.startsWith("/files/")) {
            File f = new File(root, path);
            if (!f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            out = Files.readAllBytes(f.toPath());
            type = "application/octet-stream";
        } else if (path.equals("/maps/api/directions/json")) {
            out = route(query(uri.getRawQuery())).toString().getBytes(UTF_8);
        } else {
            Map<String, Object> p = ex.getRequestMethod().equals("POST")
                    ? multipart(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"))
                    : query(uri.getRawQuery());
            Matcher sid = SID.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            JSONObject r = api(sid.find() ? sessions.get(sid.group(1)) : null, p);
            if ("auth".equals(p.get("method")) && r.optInt("error") == 0) {
                String id = token();
                sessions.put(id, accounts.get(str(p, "phone")));
                setCookie(ex, "PHPSESSID=" + id + "; path=/");
            }
            out = r.toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // spelled "Set-Cookie" as api.php sends it (Headers.add would send "Set-cookie", and the app looks the header up by case)
    @SuppressWarnings("unchecked")
    private static void setCookie(HttpExchange ex, String cookie) throws IOException {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(ex.getResponseHeaders())).put("Set-Cookie", List.of(cookie));
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, Object> query(String raw) {
        Map<String, Object> p = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return p;
    }

    // multipart/form-data: text parts as UTF-8 strings, file parts (photo) as bytes
    private static Map<String, Object> multipart(byte[] body, String contentType) {
        String boundary = "--" + contentType.replaceAll(".*boundary=([^;\\s]+).*", "$1");
        Map<String, Object> p = new HashMap<>();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String head = part.substring(0, i);
            Matcher name = NAME.matcher(head);
            name.find();
            byte[] value = part.substring(i + 4, part.length() - 2).getBytes(ISO_8859_1);
            p.put(name.group(1), head.contains("filename=") ? value : new String(value, UTF_8));
        }
        return p;
    }

    private synchronized JSONObject api(Account a, Map<String, Object> p) {
        String method = String.valueOf(p.get("method"));
        try {
            for (JSONObject o : orders.values()) {
                if (o.optInt("state") == 10 && now() - o.optLong("time") > intervalSecond) o.put("state", 15);
            }
            if (a == null && !OPEN.contains(method)) throw new Fail(2, "Требуется авторизация");
            return obj("error", 0, "message", "", "data", run(a, method, p));
        } catch (Fail f) {
            return obj("error", f.code, "message", f.getMessage());
        } catch (Exception e) {
            return obj("error", 1, "message", "Ошибка запроса: " + e);
        }
    }

    private Object run(Account a, String method, Map<String, Object> p) throws JSONException, IOException {
        return switch (method) {
            case "get_actual_versions" -> obj("android", androidVersion, "database", DB_VERSION);
            case "registration" -> {
                if (accounts.containsKey(str(p, "phone"))) throw new Fail(12, "Телефон уже зарегистрирован");
                Account n = new Account();
                n.uid = ++seq;
                n.phone = str(p, "phone");
                accounts.put(n.phone, n);
                sendCode(n);
                yield obj("uid", n.uid);
            }
            case "forget" -> {
                Account n = accounts.get(str(p, "phone"));
                if (n == null) throw new Fail(11, "Телефон не зарегистрирован");
                sendCode(n);
                yield obj();
            }
            case "auth" -> {
                Account n = accounts.get(str(p, "phone"));
                if (n == null || !n.code.equals(str(p, "password"))) throw new Fail(10, "Неверный телефон или код");
                yield login(n);
            }
            case "set_personal" -> {
                a.firstName = str(p, "first_name");
                a.lastName = str(p, "last_name");
                a.active = 1;
                if (savePhoto(p, "users", a.uid)) a.photo = 1;
                yield obj();
            }
            case "set_role" -> {
                a.role = integer(p, "role");
                yield obj();
            }
            case "set_settings" -> {
                if (!a.settings.has(str(p, "name"))) throw new Fail(3, "Нет такой настройки");
                yield a.settings.put(str(p, "name"), integer(p, "value"));
            }
            case "set_filter" -> {
                (str(p, "type").equals("drivers") ? a.drivers : a.defaults)[integer(p, "fid")] = integer(p, "value");
                yield obj();
            }
            case "set_position" -> {
                a.lat = num(p, "lat");
                a.lng = num(p, "lng");
                yield obj();
            }
            case "get_location" -> {
                String[] best = houses.get(0);
                for (String[] h : houses) {
                    if (distance(h, p) < distance(best, p)) best = h;
                }
                yield obj("city", best[0], "street", best[1], "house", best[2]);
            }
            case "get_coordinates" -> {
                String[] h = house(str(p, "city"), str(p, "street"), str(p, "house"));
                if (h == null) throw new Fail(3, "Адрес не найден");
                yield obj("lat", Double.parseDouble(h[3]), "lng", Double.parseDouble(h[4]));
            }
            case "get_streets" -> {
                Set<String> streets = new LinkedHashSet<>();
                for (String[] h : houses) {
                    if (h[0].equals(str(p, "city")) && h[1].toLowerCase().contains(str(p, "query").toLowerCase())) streets.add(h[1]);
                }
                yield new JSONArray(streets);
            }
            case "get_houses" -> {
                JSONArray list = new JSONArray();
                for (String[] h : houses) {
                    if (h[0].equals(str(p, "city")) && h[1].equals(str(p, "street"))) list.put(h[2]);
                }
                yield list;
            }
            case "save_place" -> {
                int id = ++seq;
                places.put(id, address(p, "").put("id", id).put("uid", a.uid).put("name", str(p, "name")));
                yield obj("place_id", id);
            }
            case "delete_place" -> {
                places.remove(owned(places, integer(p, "place_id"), a).optInt("id"));
                yield obj();
            }
            case "set_order" -> {
                if (active(a.uid) != null) throw new Fail(3, "У вас уже есть активный заказ");
                JSONArray filters = new JSONArray();
                for (String key : p.keySet()) {
                    Matcher fid = FID.matcher(key);
                    if (fid.matches()) filters.put(obj("fid", Integer.parseInt(fid.group(1)), "value", integer(p, key)));
                }
                double price = num(p, "price");
                JSONObject o = obj("order_id", ++seq, "state", 10, "price", price, "passenger", a.uid, "driver", 0,
                        "car_id", 0, "time", now(), "time_offset", num(p, "time_offset"), "commission", price / 10,
                        "rating_from_passenger", 0, "rating_from_driver", 0, "is_delete_from_passenger_history", 0,
                        "is_delete_from_driver_history", 0, "filters", filters, "comment", str(p, "comment"));
                for (String side : new String[]{"from", "to"}) {
                    JSONObject address = address(p, side + "_");
                    for (String k : ADDRESS) o.put(side + "_" + k, address.opt(k));
                    a.lastPlaces.removeIf(x -> x.toString().equals(address.toString()));
                    a.lastPlaces.add(0, address);
                }
                if (a.lastPlaces.size() > 10) a.lastPlaces.remove(10);
                orders.put(o.optInt("order_id"), o);
                yield obj("order", o);
            }
            case "list_order_drivers" -> {
                JSONObject o = order(p, a);
                JSONArray drivers = new JSONArray();
                for (Account d : accounts.values()) {
                    JSONObject car = activeCar(d);
                    if (d.role == 1 && car != null && (d.lat != 0 || d.lng != 0) && active(d.uid) == null) {
                        drivers.put(obj("car", car, "user", user(d)));
                    }
                }
                long timer = o.optInt("state") == 10 ? Math.max(0, intervalSecond - (now() - o.optLong("time"))) : 0;
                yield obj("drivers", drivers, "order", o, "timer", timer);
            }
            case "get_order_passenger" -> {
                JSONObject o = order(p, a), car = cars.get(o.optInt("car_id"));
                yield obj("order", o, "driver", obj("user", user(byUid(o.optInt("driver"))), "car", car == null ? false : car));
            }
            case "get_order_driver" -> {
                JSONObject o = order(p, a);
                yield obj("order", o, "user", user(byUid(o.optInt("passenger"))));
            }
            case "list_orders" -> {
                JSONArray list = new JSONArray();
                for (JSONObject o : orders.values()) {
                    if (o.optInt("state") == 10 && allows(a, o)) list.put(obj("user", user(byUid(o.optInt("passenger"))), "order", o));
                }
                yield list;
            }
            case "take_order" -> {
                JSONObject o = orders.get(integer(p, "order_id")), car = activeCar(a);
                if (o == null || o.optInt("state") != 10 || active(a.uid) != null) throw new Fail(22, "Заказ недоступен");
                if (a.money < o.optDouble("commission")) throw new Fail(20, "Недостаточно средств для комиссии");
                a.money -= o.optDouble("commission");
                o.put("state", 20).put("driver", a.uid).put("car_id", car == null ? 0 : car.optInt("car_id"));
                yield obj();
            }
            case "wait_order" -> advance(order(p, a), a, 20, 30);
            case "start_order" -> advance(order(p, a), a, 30, 40);
            case "finish_order" -> advance(order(p, a), a, 40, 50);
            case "cancel_order" -> {
                JSONObject o = active(a.uid);
                if (o == null) throw new Fail(21, "Нет активного заказа");
                int state = o.optInt("state");
                o.put("state", side(o, a).equals("passenger") ? (state == 10 ? 21 : state + 1) : state + 2);
                yield obj();
            }
            case "set_rating" -> {
                JSONObject o = order(p, a);
                String side = side(o, a);
                if (o.optInt("rating_from_" + side) != 0) throw new Fail(3, "Оценка уже поставлена");
                o.put("rating_from_" + side, integer(p, "rating"));
                byUid(o.optInt(other(side))).rating += integer(p, "rating");
                yield obj();
            }
            case "get_rating" -> obj("rating", a.rating);
            case "get_money" -> obj("money", a.money);
            case "get_orders_history" -> history(a);
            case "delete_order" -> {
                JSONObject o = order(p, a);
                yield o.put("is_delete_from_" + side(o, a) + "_history", 1);
            }
            case "set_car" -> {
                JSONObject car = p.containsKey("car_id") ? owned(cars, integer(p, "car_id"), a) : obj("car_id", ++seq, "uid", a.uid, "photo", 0);
                String[] ids = {str(p, "brand_id"), str(p, "model_id"), str(p, "color_id")};
                try (Cursor c = reference.rawQuery("SELECT 1 FROM car_models, car_colors WHERE brand_id = ? AND model_id = ? AND color_id = ?", ids)) {
                    if (!c.moveToFirst()) throw new Fail(3, "Нет такой марки, модели или цвета");
                }
                car.put("brand_id", integer(p, "brand_id")).put("model_id", integer(p, "model_id")).put("color_id", integer(p, "color_id"))
                        .put("number", str(p, "number")).put("active", integer(p, "active"));
                cars.put(car.optInt("car_id"), car);
                if (car.optInt("active") == 1) activate(car, a);
                if (savePhoto(p, "cars", car.optInt("car_id"))) car.put("photo", 1);
                yield obj("car_id", car.optInt("car_id"));
            }
            case "set_car_active" -> activate(owned(cars, integer(p, "car_id"), a), a);
            case "delete_car" -> cars.remove(owned(cars, integer(p, "car_id"), a).optInt("car_id"));
            case "setup_pay" -> {
                String token = token();
                payments.put(token, new Payment(a, num(p, "sum")));
                yield obj("token", token);
            }
            case "success_pay" -> {
                Payment pay = payments.remove(str(p, "token"));
                if (pay == null) throw new Fail(3, "Платёж не найден");
                pay.account.money += pay.sum;
                yield obj();
            }
            default -> throw new Fail(3, "Неизвестный метод " + method);
        };
    }

    private JSONObject login(Account a) throws JSONException {
        JSONArray filters = new JSONArray(), drivers = new JSONArray(), defaults = new JSONArray();
        for (int fid = 1; fid <= FILTERS.length; fid++) {
            String[] f = FILTERS[fid - 1];
            filters.put(obj("fid", fid, "name", f[0], "title", f[1], "type", f[2], "values", new JSONArray(Arrays.asList(f).subList(3, f.length))));
            drivers.put(obj("fid", fid, "value", a.drivers[fid]));
            defaults.put(obj("fid", fid, "value", a.defaults[fid]));
        }
        JSONArray airports = new JSONArray(), railways = new JSONArray(), myCars = new JSONArray(), myPlaces = new JSONArray();
        for (String[] h : houses) {
            if (h.length > 5) {
                JSONObject place = obj("id", houses.indexOf(h) + 1, "uid", 0, "name", h[6], "city", h[0], "street", h[1], "house", h[2],
                        "porch", "", "lat", Double.parseDouble(h[3]), "lng", Double.parseDouble(h[4]));
                (h[5].equals("airport") ? airports : railways).put(place);
            }
        }
        for (JSONObject car : cars.values()) if (car.optInt("uid") == a.uid) myCars.put(car);
        for (JSONObject place : places.values()) if (place.optInt("uid") == a.uid) myPlaces.put(place);
        JSONObject data = obj("user", user(a), "cars", myCars, "places", myPlaces, "last_places", new JSONArray(a.lastPlaces),
                "filters", filters, "filters_drivers", drivers, "filters_defaults", defaults, "history", history(a),
                "settings", a.settings, "constants", obj("interval_first", intervalFirst, "interval_second", intervalSecond),
                "public_places", obj("airports", airports, "raylways", railways));
        return data; // the active order only as user.active_order/state_order: the app fetches it with the other side
    }

    private JSONObject user(Account a) {
        if (a == null) return obj("uid", 0, "rating", 0, "money", 0);
        JSONObject o = active(a.uid);
        return obj("uid", a.uid, "phone", a.phone, "first_name", a.firstName, "last_name", a.lastName, "photo", a.photo,
                "money", a.money, "role", a.role, "rating", a.rating, "active", a.active,
                "active_order", o == null ? 0 : o.optInt("order_id"), "state_order", o == null ? 0 : o.optInt("state"),
                "lat", a.lat, "lng", a.lng);
    }

    // ended orders that had a driver, not hidden by the caller, each with the other side
    private JSONArray history(Account a) {
        JSONArray list = new JSONArray();
        for (JSONObject o : orders.values()) {
            String side = sideOf(o, a);
            if (side != null && o.optInt("driver") > 0 && !ACTIVE.contains(o.optInt("state"))
                    && o.optInt("is_delete_from_" + side + "_history") == 0) {
                list.put(obj("user", user(byUid(o.optInt(other(side)))), "order", o));
            }
        }
        return list;
    }

    private JSONObject active(int uid) {
        JSONObject found = null;
        for (JSONObject o : orders.values()) {
            if ((o.optInt("passenger") == uid || o.optInt("driver") == uid) && ACTIVE.contains(o.optInt("state"))) found = o;
        }
        return found;
    }

    private JSONObject order(Map<String, Object> p, Account a) {
        JSONObject o = orders.get(integer(p, "order_id"));
        if (o == null) throw new Fail(21, "Заказ не найден");
        side(o, a);
        return o;
    }

    private static JSONObject advance(JSONObject o, Account a, int from, int to) throws JSONException {
        if (o.optInt("driver") != a.uid || o.optInt("state") != from) throw new Fail(3, "Действие недоступно для заказа");
        return o.put("state", to);
    }

    private static String sideOf(JSONObject o, Account a) {
        return o.optInt("passenger") == a.uid ? "passenger" : o.optInt("driver") == a.uid ? "driver" : null;
    }

    private static String side(JSONObject o, Account a) {
        String side = sideOf(o, a);
        if (side == null) throw new Fail(21, "Чужой заказ");
        return side;
    }

    private static String other(String side) {
        return side.equals("passenger") ? "driver" : "passenger";
    }

    // the driver's filters allow every animal/child/conditioner wish of the order
    private static boolean allows(Account driver, JSONObject o) {
        JSONArray filters = o.optJSONArray("filters");
        for (int i = 0; i < filters.length(); i++) {
            int fid = filters.optJSONObject(i).optInt("fid");
            if ((fid == 2 || fid == 4 || fid == 5) && filters.optJSONObject(i).optInt("value") > 0 && driver.drivers[fid] == 0) return false;
        }
        return true;
    }

    private Account byUid(int uid) {
        for (Account a : accounts.values()) if (a.uid == uid) return a;
        return null;
    }

    private JSONObject activeCar(Account a) {
        for (JSONObject car : cars.values()) if (car.optInt("uid") == a.uid && car.optInt("active") == 1) return car;
        return null;
    }

    private JSONObject activate(JSONObject active, Account a) throws JSONException {
        for (JSONObject car : cars.values()) if (car.optInt("uid") == a.uid) car.put("active", car == active ? 1 : 0);
        return active;
    }

    private static JSONObject owned(Map<Integer, JSONObject> items, int id, Account a) {
        JSONObject item = items.get(id);
        if (item == null || item.optInt("uid") != a.uid) throw new Fail(3, "Не найдено");
        return item;
    }

    private boolean savePhoto(Map<String, Object> p, String folder, int id) throws IOException {
        if (!(p.get("photo") instanceof byte[])) return false;
        File f = new File(root, "files/" + folder + "/" + id + ".jpg");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (byte[]) p.get("photo"));
        return true;
    }

    private void sendCode(Account a) {
        a.code = String.format("%04d", random.nextInt(10000));
        System.out.println("SMS to " + a.phone + ": activation code " + a.code);
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    // directions: origin/destination "city, street, house[, porch]" -> encoded polyline between the two houses
    private JSONObject route(Map<String, Object> q) {
        String[] from = house(str(q, "origin").split(", ")), to = house(str(q, "destination").split(", "));
        if (from == null || to == null) return obj("status", "NOT_FOUND");
        StringBuilder points = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (String[] h : new String[][]{from, to}) {
            long lat = Math.round(Double.parseDouble(h[3]) * 1e5), lng = Math.round(Double.parseDouble(h[4]) * 1e5);
            encode(points, lat - lastLat);
            encode(points, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return obj("status", "OK", "routes", new JSONArray().put(obj("overview_polyline", obj("points", points.toString()))));
    }

    private static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
        sb.append((char) (v + 63));
    }

    private String[] house(String... name) {
        for (String[] h : houses) {
            if (name.length >= 3 && h[0].equals(name[0]) && h[1].equals(name[1]) && h[2].equals(name[2])) return h;
        }
        return null;
    }

    private static double distance(String[] h, Map<String, Object> p) {
        return Math.hypot(Double.parseDouble(h[3]) - num(p, "lat"), Double.parseDouble(h[4]) - num(p, "lng"));
    }

    private static JSONObject address(Map<String, Object> p, String prefix) {
        return obj("city", str(p, prefix + "city"), "street", str(p, prefix + "street"), "house", str(p, prefix + "house"),
                "porch", String.valueOf(p.getOrDefault(prefix + "porch", "")), "lat", num(p, prefix + "lat"), "lng", num(p, prefix + "lng"));
    }

    private static String str(Map<String, Object> p, String key) {
        return p.get(key) == null ? null : p.get(key).toString();
    }

    private static double num(Map<String, Object> p, String key) {
        return Double.parseDouble(str(p, key));
    }

    private static int integer(Map<String, Object> p, String key) {
        return (int) num(p, key);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }
}
