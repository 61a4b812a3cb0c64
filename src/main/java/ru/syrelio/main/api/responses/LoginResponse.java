/*
 * Turns a login reply into the signed-in user, their cars, saved places, recent addresses,
 * filters, order history, current order, settings, constants and public places. The constructor
 * checks each JSON key and passes it to a private setter, so any field whose key is absent stays
 * null. The order of the calls matters. The user is parsed before the history, because setHistory
 * pairs each past order with this.user. The filter list is parsed before the driver and default
 * filters, because those clone entries out of this.filters. Most list setters skip a bad element
 * and keep going, but public places throw out of the constructor.
 */
package ru.syrelio.main.api.responses;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;
import ru.syrelio.main.model.Address;
import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.Filter;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.Place;
import ru.syrelio.main.model.User;
import ru.syrelio.main.model.UserSettings;

/**
 * Every getter returns the stored collection itself, and returns null when the reply lacked that
 * key or isOk() failed.
 */
public class LoginResponse extends Response{
    private User user;
    /**
     * Holds the car from the "cars" array flagged active; null when none is.
     */
    private Car car;
    private SparseArray<Car> cars;
    private SparseArray<Place> places;
    private ArrayList<Address> last_places;
    private SparseArray<Order> history;
    private Order order;
    private SparseArray<Filter> filters;
    private HashMap <String, Filter> filters_drivers, filters_defaults;
    private UserSettings settings;
    private HashMap<String, String> constants;
    private ArrayList<Place> airports;
    private ArrayList<Place> railways;

    public ArrayList<Place> getAirports(){
        return airports;
    }

    public ArrayList<Place> getRailways(){
        return railways;
    }

    public LoginResponse(JSONObject json) throws JSONException {
        super(json);
        // When isOk() is false nothing is parsed, and every field stays null.
        if(isOk()){
            if(this.json.has("user")){
                user = User.parse(this.json.getJSONObject("user"));
                // Starts the profile photo download with the context inherited from Response,
                // right after parsing.
                user.downloadPhoto(context);
            }
            if(this.json.has("cars")){
                setCars(this.json.getJSONArray("cars"));
            }
            if(this.json.has("places")){
                setPlaces(this.json.getJSONArray("places"));
            }
            if(this.json.has("last_places")){
                setLast_places(this.json.getJSONArray("last_places"));
            }
            if(this.json.has("filters")){
                setFilters(this.json.getJSONArray("filters"));
            }
            if(this.json.has("history")){
                setHistory(this.json.getJSONArray("history"));
            }
            if(this.json.has("order")){
                order = Order.parse(this.json.getJSONObject("order"));
            }
            if(this.json.has("filters_drivers")){
                setFilters_drivers(this.json.getJSONArray("filters_drivers"));
            }
            if(this.json.has("filters_defaults")){
                setFilters_defaults(this.json.getJSONArray("filters_defaults"));
            }
            if(this.json.has("settings")){
                setSettings(this.json.getJSONObject("settings"));
            }
            if(this.json.has("constants")) {
                setConstants(this.json.getJSONObject("constants"));
            }
            if(this.json.has("public_places")) {
                setPublicPlaces(this.json.getJSONObject("public_places"));
            }
            // Falls back to a minimal Order holding only the id and state copied from the user
            // when the reply has no "order" object but the user reports an active order id above
            // zero.
            if (order == null && user.getActive_order() > 0){
                order = new Order();
                order.setId(user.getActive_order());
                order.setState(user.getState());
            }
        }


    }

    public User getUser() {
        return user;
    }

    public SparseArray<Car> getCars() {
        return cars;
    }

    public SparseArray<Place> getPlaces() {
        return places;
    }

    public ArrayList<Address> getLast_places() {
        return last_places;
    }

    public SparseArray<Order> getHistory() {
        return history;
    }

    public Order getOrder() {
        return order;
    }

    public SparseArray<Filter> getFilters() {
        return filters;
    }

    public HashMap<String, Filter> getFiltersDrivers(){return filters_drivers;}

    public HashMap<String, Filter> getFiltersDefaults(){return filters_defaults;}

    public UserSettings getSettings() {
        return settings;
    }

    public HashMap<String, String> getConstants() {
        return constants;
    }

    public Car getCar(){return car;}

    private void setCars(JSONArray cars){
        this.cars = new SparseArray<Car>();
        // Keys cars by id in a SparseArray, so a later element with the same id replaces an
        // earlier one.
        for(int i = 0, json_len = cars.length(); i < json_len; ++i){
            try {
                Car car = Car.parse(cars.getJSONObject(i), context);
                // If several cars are active, the last one in array order wins.
                if(car.isActive()) this.car = car;
                car.downloadPhoto(context);
                this.cars.put(car.getId(), car);
            }catch (Exception e){}
        }
    }

    private void setPlaces(JSONArray places){
        this.places = new SparseArray<>();
        for(int i = 0, json_len = places.length(); i < json_len; ++i){
            try {
                // A duplicate place id overwrites the earlier entry. A malformed element is
                // skipped.
                Place place = Place.parse(places.getJSONObject(i));
                this.places.put(place.getId(), place);
            }catch (JSONException e){}
        }
    }

    private void setLast_places(JSONArray last_places){
        this.last_places = new ArrayList<>();
        for(int i = 0, json_len = last_places.length(); i < json_len; ++i){
            try {
                // Keeps the server's order and allows duplicates, unlike the id-keyed maps.
                Address last_place = Address.parse(last_places.getJSONObject(i));
                this.last_places.add(last_place);
            }catch (JSONException e){}
        }
    }

    private void setHistory(JSONArray history){
        this.history = new SparseArray<>();
        for(int i = 0, json_len = history.length(); i < json_len; ++i){
            try {
                JSONObject elem = history.getJSONObject(i);
                // Each history element carries the other party as "user" beside the "order".
                User user = User.parse(elem.getJSONObject("user"));
                Order order = Order.parse(elem.getJSONObject("order"));
                // Puts the other party in whichever role their id matches and the signed-in user
                // in the opposite role. For example, with driver_id 7 and user id 7, the user
                // becomes the driver and this.user the passenger. If neither id matches, neither
                // role is set.
                if(order.getDriver_id() == user.getId()){
                    order.setDriver(user);
                    order.setPassenger(this.user);
                }else if(order.getPassenger_id() == user.getId()){
                    order.setDriver(this.user);
                    order.setPassenger(user);
                }
                this.history.put(order.getId(), order);
            }catch (JSONException e){}
        }
    }

    private void setFilters(JSONArray filters){
        int json_len = filters.length();
        this.filters = new SparseArray<>();
        for(int i = 0; i < json_len; ++i){
            try {
                // Parses with the context through parse_for_db. The result is the base list that
                // setFilters_drivers and setFilters_defaults clone from.
                Filter filter = Filter.parse_for_db(filters.getJSONObject(i), context);
                this.filters.put(filter.getId(), filter);
            }catch (JSONException e){}
        }
    }

    private void setFilters_drivers(JSONArray filters_drivers){
        this.filters_drivers = new HashMap<>();
        for(int i = 0, json_len = filters_drivers.length(); i < json_len; ++i){
            try {
                JSONObject obj = filters_drivers.getJSONObject(i);
                try {
                    // Skips entries whose "fid" has no base filter, and skips everything when
                    // "filters" was absent.
                    if (this.filters == null || this.filters.get(obj.getInt("fid")) == null) continue;
                    // Clones the base filter so that setting the selected value below leaves the
                    // shared entry in this.filters untouched.
                    Filter filter = (Filter) this.filters.get(obj.getInt("fid")).clone();
                    filter.setSelValue(obj.getInt("value"));
                    // Keys by filter name, so two entries resolving to the same name leave only
                    // the last one.
                    this.filters_drivers.put(filter.getName(), filter);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }catch (JSONException e){}
        }
    }

    private void setFilters_defaults(JSONArray filters_defaults){
        this.filters_defaults = new HashMap<>();
        for(int i = 0, json_len = filters_defaults.length(); i < json_len; ++i){
            try {
                JSONObject obj = filters_defaults.getJSONObject(i);
                try {
                    // Same cloning as setFilters_drivers, except that an "fid" of 3 is always left
                    // out of the defaults.
                    if(obj.getInt("fid") != 3 && this.filters != null && this.filters.get(obj.getInt("fid")) != null) {
                        Filter filter = (Filter) this.filters.get(obj.getInt("fid")).clone();
                        filter.setSelValue(obj.getInt("value"));
                        this.filters_defaults.put(filter.getName(), filter);
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }catch (JSONException e){}
        }
    }

    private void setSettings(JSONObject settings){
        this.settings = new UserSettings();
        // Each key is read only when present. If a value is not an integer, the keys read before
        // it stay set and the rest are left at UserSettings defaults.
        try {
            if(settings.has("sounds"))
                this.settings.setSounds(settings.getInt("sounds"));
            if(settings.has("tips"))
                this.settings.setTips(settings.getInt("tips"));
        } catch (JSONException e) {

        }
    }

    private void setConstants(JSONObject constants){
        this.constants = new HashMap<>();
        try {
            // Only these two keys are copied, as strings. Any other key in "constants" is ignored.
            if(constants.has("interval_first"))
                this.constants.put("interval_first", constants.getString("interval_first"));
            if(constants.has("interval_second"))
                this.constants.put("interval_second", constants.getString("interval_second"));
        } catch (JSONException e) {

        }
    }

    /**
     * Airports are parsed first. A missing "airports" array throws before railways are reached,
     * and the exception leaves the constructor.
     */
    private void setPublicPlaces(JSONObject json) throws JSONException {
        setAirports(json);
        setRailways(json);
    }

    private void setRailways(JSONObject json) throws JSONException {
        // Reads the key spelled "raylways" exactly as written here.
        JSONArray jsonArray = json.getJSONArray("raylways");
        this.railways = new ArrayList<>();
        // Walks the array from the end, so the list comes out reversed. For example, JSON [A, B,
        // C] gives [C, B, A]. Any bad element throws instead of being skipped.
        for (int i = jsonArray.length()-1; i >= 0; i--) {
            railways.add(Place.parse(jsonArray.getJSONObject(i)));
        }
    }

    private void setAirports(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("airports");
        this.airports = new ArrayList<>();
        // Reverses order the same way as setRailways.
        for (int i = jsonArray.length()-1; i >= 0; i--) {
            airports.add(Place.parse(jsonArray.getJSONObject(i)));
        }

    }
}
