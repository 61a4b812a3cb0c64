/*
 * Static holder for the signed-in session: user, cars, places, recent addresses, order history,
 * current order, filters, settings, constants, the selected car, airports and railways.
 * setFieldsFromResponse replaces every part in one pass from a LoginResponse. Getters return the
 * live objects, so changes made by callers are seen everywhere in the process. Each setter
 * replaces the whole reference.
 */
package ru.syrelio.main.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import ru.syrelio.main.api.responses.LoginResponse;

public class CurrentUser {

    private static User ourInstance = new User();
    public static User getUser() {
        // The user is recreated on demand after setUser(null), so this getter does not return
        // null.
        if(ourInstance == null) {
            CurrentUser.ourInstance = new User();
        }
        return ourInstance;
    }
    public static void setUser(User ourInstance) {
        CurrentUser.ourInstance = ourInstance;
    }

    /**
     * Keyed by int; the key meaning is set by whoever fills the SparseArray.
     */
    private static SparseArray<Car> cars = new SparseArray<>();
    public static SparseArray<Car> getCars() {
        return cars;
    }
    public static void setCars(SparseArray<Car> cars) {
        CurrentUser.cars = cars;
    }

    private static SparseArray<Place> places = new SparseArray<>();
    public static SparseArray<Place> getPlaces() {
        return places;
    }
    public static void setPlaces(SparseArray<Place> places) {
        CurrentUser.places = places;
    }

    private static ArrayList<Address> last_places = new ArrayList<>();
    public static ArrayList<Address> getLast_places() {
        return last_places;
    }
    public static void setLast_places(ArrayList<Address> last_places) {
        CurrentUser.last_places = last_places;
    }

    private static SparseArray<Order> history = new SparseArray<>();
    public static SparseArray<Order> getHistory() {
        return history;
    }
    public static void setHistory(SparseArray<Order> history) {
        CurrentUser.history = history;
    }

    private static Order order = new Order();
    public static Order getOrder() {
        return order;
    }
    public static void setOrder(Order order) {
        CurrentUser.order = order;
    }

    private static SparseArray<Filter> filters = new SparseArray<>();
    public static SparseArray<Filter> getFilters() {
        return filters;
    }
    public static void setFilters(SparseArray<Filter> filters) {
        CurrentUser.filters = filters;
    }

    /**
     * Keyed by string; filled from the login response alongside the defaults map below.
     */
    private static HashMap<String, Filter> filtersDrivers = new HashMap<>();
    public static HashMap<String, Filter> getFiltersDrivers() {
        return filtersDrivers;
    }

    public static void setFiltersDrivers(HashMap<String, Filter> filtersDrivers) {
        CurrentUser.filtersDrivers = filtersDrivers;
    }



    private static HashMap<String, Filter> filtersDefaults = new HashMap<>();
    public static HashMap<String, Filter> getFiltersDefaults() {
        return filtersDefaults;
    }

    public static void setFiltersDefaults(HashMap<String, Filter> filtersDefaults) {
        CurrentUser.filtersDefaults = filtersDefaults;
    }

    private static UserSettings settings = new UserSettings();
    public static UserSettings getSettings() {
        return settings;
    }
    public static void setSettings(UserSettings settings) {
        CurrentUser.settings = settings;
    }

    /**
     * Raw map, so keys and values are untyped and callers must cast.
     */
    private static HashMap constants = new HashMap();
    public static HashMap getConstants() {
        return constants;
    }
    public static void setConstants(HashMap constants) {
        CurrentUser.constants = constants;
    }

    /**
     * Starts as null and stays null until set; airports and railways below do the same.
     */
    private static Car car;
    public static Car getCar() {
        return car;
    }
    public static void setCar(Car car) {
        CurrentUser.car = car;
    }

    private static ArrayList<Place> airports;
    public static ArrayList<Place> getAirports() {
        return CurrentUser.airports;
    }
    /**
     * Takes a raw ArrayList, so element types are not checked when stored.
     */
    public static void setAirports(ArrayList airports) {
        CurrentUser.airports = airports;
    }

    private static ArrayList<Place> railways;
    public static ArrayList<Place> getRailways() {
        return CurrentUser.railways;
    }
    public static void setRailways(ArrayList railways) {
        CurrentUser.railways = railways;
    }

    /**
     * Each value is copied as the response returns it, so a null from the response replaces the
     * current value with null.
     */
    public static void setFieldsFromResponse(LoginResponse response) {
        setCars(response.getCars());
        setConstants(response.getConstants());
        setFilters(response.getFilters());
        setFiltersDefaults(response.getFiltersDefaults());
        setFiltersDrivers(response.getFiltersDrivers());
        setHistory(response.getHistory());
        setLast_places(response.getLast_places());
        setOrder(response.getOrder());
        setPlaces(response.getPlaces());
        setSettings(response.getSettings());
        setCar(response.getCar());
        setAirports(response.getAirports());
        setRailways(response.getRailways());
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private CurrentUser() { }
}
